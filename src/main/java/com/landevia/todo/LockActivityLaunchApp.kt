/*
 * Launches an app only while the blacklist limit is not reached. Usage stats are stored and the
 * limit is re-checked first; if it is exceeded, a toast is shown and nothing starts. Otherwise the
 * blocked package is cleared, the launched package and time are recorded, the app is started, and
 * the entertainment floating window service is started with its package name.
 */
package com.landevia.todo

import android.content.Intent
import android.os.Build
import android.widget.Toast
import com.landevia.todo.service.EntertainmentFloatingWindowService
import com.landevia.todo.utils.AppLoader
import com.landevia.todo.utils.EntertainmentLimitManager
import app.launcher.AppInfo

/**
 * 启动目标应用：黑名单超限时提示并拦截，否则打开应用并启动娱乐悬浮窗服务。
 */
internal suspend fun LockActivity.launchAppCoroutine(app: AppInfo, intent: Intent) {
    AppLoader.updateUsageStatsToDatabase(this)
    checkBlacklistLimit()

    val isLimitExceeded = blacklistLimitReached
    val remainingMs = EntertainmentLimitManager.getRemainingMs(this)
    val remainingMinutes = (remainingMs / 1000) / 60
    if (isLimitExceeded) {
        Toast.makeText(this@launchAppCoroutine, getString(R.string.blacklist_limit_exceeded), Toast.LENGTH_SHORT).show()
        return
    }
    blockedPackageName = null
    cachedPackageName = app.packageName
    lastForegroundTimeMs = System.currentTimeMillis()
    startActivity(intent)

    val floatingIntent = Intent(this@launchAppCoroutine, EntertainmentFloatingWindowService::class.java)
    floatingIntent.putExtra("package_name", app.packageName)
    // From Android O onward, this service is started through startForegroundService.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(floatingIntent)
    } else {
        startService(floatingIntent)
    }
}
