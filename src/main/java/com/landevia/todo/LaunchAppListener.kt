/*
 * Decides whether an app tapped in the main list may launch, based on the activity's rest phase,
 * focus mode and package sets. LaunchAppListener adapts the activity to an (AppInfo) -> Unit
 * callback and forwards each call to launchApp, which resolves the launch intent and picks one
 * branch. Allowed launches clear blockedPackageName, record cachedPackageName and a timestamp,
 * then start the app, except in focus mode 0, which starts it without recording. Refused launches
 * only show a toast.
 */
package com.landevia.todo

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.launcher.AppInfo

/**
 * 主推荐列表使用。根据当前状态（休息期/专注模式）与白名单决定是否允许启动应用。
 * 被允许则 startActivity 并记录 lastForegroundPackage。
 */
class LaunchAppListener(
    private val activity: LockActivity,
) : (AppInfo) -> Unit {
    override fun invoke(appInfo: AppInfo) = activity.launchApp(appInfo)
}

private fun LockActivity.launchApp(appInfo: AppInfo) {
    try {
        // Packages without a launch intent are ignored without any message.
        val intent = packageManager.getLaunchIntentForPackage(appInfo.packageName) ?: return
        when {
            isRestPhase -> {
                // 预设未限制休息期白名单时直接放行
                val preset = focusPreset
                // Rest phase is checked before focusMode, so it applies in every mode. This is
                // true only when a preset exists and its restPermissionWhitelist is false; then
                // any app launches without the allowedPackages check.
                val isRestWhitelistApp = preset != null && !preset.restPermissionWhitelist
                if (isRestWhitelistApp) {
                    blockedPackageName = null; cachedPackageName = appInfo.packageName; lastForegroundTimeMs = System.currentTimeMillis(); startActivity(intent)
                } else {
                    if (allowedPackages.contains(appInfo.packageName)) {
                        blockedPackageName = null; cachedPackageName = appInfo.packageName; lastForegroundTimeMs = System.currentTimeMillis(); startActivity(intent)
                    } else { Toast.makeText(this@launchApp, "休息期间仅可使用白名单应用", Toast.LENGTH_SHORT).show() }
                }
            }
            // Mode 0 launches anything but leaves blockedPackageName, cachedPackageName and
            // lastForegroundTimeMs untouched.
            focusMode == 0 -> { startActivity(intent) }
            focusMode == 1 -> {
                // 沉浸模式下只允许白名单应用
                if (allowedPackages.contains(appInfo.packageName)) {
                    blockedPackageName = null; cachedPackageName = appInfo.packageName; lastForegroundTimeMs = System.currentTimeMillis(); startActivity(intent)
                } else { Toast.makeText(this@launchApp, "沉浸模式下只能使用白名单应用", Toast.LENGTH_SHORT).show() }
            }
            focusMode == 2 -> {
                // 需要计时的应用不直接启动，交给协程处理
                if (appInfo.packageName in blockedPackages) {
                    // This branch neither starts the activity nor updates the tracking fields
                    // itself; launchAppCoroutine receives the already resolved intent.
                    lifecycleScope.launch {
                        launchAppCoroutine(appInfo, intent)
                    }
                } else {
                    blockedPackageName = null; cachedPackageName = appInfo.packageName; lastForegroundTimeMs = System.currentTimeMillis(); startActivity(intent)
                }
            }
            else -> { Toast.makeText(this@launchApp, "当前模式下不允许启动此应用", Toast.LENGTH_SHORT).show() }
        }
    } catch (e: Exception) { Log.e("LockDebug", "[launchApp] 异常", e); e.printStackTrace() }
}
