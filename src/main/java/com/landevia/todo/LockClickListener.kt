/*
 * Routes clicks on the lock screen's controls into LockActivity, using the action number given at
 * construction. Several branches flip a flag in the activity's lockPrefs, act on the new value and
 * then refresh the matching button tint, so the stored preference is the state that persists. In
 * focus mode 2, the list-toggle branch first checks the stored login inside a coroutine. If there
 * is no login, it shows a second-login dialog instead of switching. The music branch stops and
 * releases the player held in LockDownUtils and clears it, and the sound dialog is given a
 * callback that restarts music through the activity.
 */
package com.landevia.todo

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.dialog.LockSoundSelectDialog
import kotlinx.coroutines.launch
import app.lockdown.LockDownUtils

/**
 * Actions 0 to 9 each have a branch, and any other number opens the early-unlock confirmation.
 */
class LockClickListener(private val activity: LockActivity, private val action: Int) : android.view.View.OnClickListener {
        override fun onClick(v: android.view.View) {
            when (action) {
                // action 0: 隐藏第二层并返回第一层
                0 -> {
                    activity.hideSecondLayer()
                }
                // action 1: 切换到竖屏方向
                1 -> {
                    // This forces portrait whatever the sensor reports, unlike action 9, which
                    // toggles.
                    activity.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                // action 2: 锁定页中的分享按钮
                2 -> {
                    activity.lifecycleScope.launch { activity.openShareFromLock() }
                }
                // action 3: 调用 filterAppList()
                3 -> {
                    activity.filterAppList()
                }
                // action 4: 对应清除搜索按钮，清除输入框文本并调用 filterAppList()
                4 -> {
                    // The text is cleared before filtering, so filterAppList runs against an empty
                    // query.
                    activity.binding.etSearch.text.clear()
                    activity.filterAppList()
                }
                // action 5: 对应锁定应用列表和黑名单列表切换按钮，切换可见性并更新 UI
                5 -> {
                    // 专注模式 2 时执行二次登录验证
                    if (activity.focusMode == 2) {
                        // The login check runs in a coroutine, so in mode 2 the outcome is applied
                        // only after onClick has returned.
                        activity.lifecycleScope.launch {
                            val context = activity
                            // The stored access token alone decides the second login.
                            if (!AuthManager.getInstance(context).isLoggedIn()) {
                                // 二次登录验证不通过，弹出无法关闭的二次登录
                                val secondLoginDialog = SecondLoginDialog.newInstance()
                                
                                // The dialog is shown under its own TAG, and the list view and
                                // isAppListVisible are left unchanged.
                                secondLoginDialog.show(activity.supportFragmentManager, SecondLoginDialog.TAG)
                            } else {
                                // 用户已登录，执行原有切换逻辑（额度用完时改为弹出延时卡确认）
                                activity.toggleBlacklistViewImpl()
                            }
                        }
                    } else {
                        // 其他模式直接执行切换逻辑
                        activity.isAppListVisible = !activity.isAppListVisible
                        
                        // isAppListVisible was flipped just above, so true here means the view has
                        // just switched to the blacklist apps.
                        if (activity.isAppListVisible) {
                            // 当显示黑名单应用列表时
                            activity.binding.tvTabApps.text = activity.getString(R.string.blacklist_apps)
                            activity.binding.btnGamepad.setImageResource(R.drawable.ic_app_placeholder)
                        } else {
                            // 当显示锁定应用列表时
                            activity.binding.tvTabApps.text = "应用列表"
                            activity.binding.btnGamepad.setImageResource(R.drawable.ic_gamepad)
                        }
                        
                        // The list is reloaded after the label and icon change so that its
                        // contents match the new flag.
                        activity.loadAppList()
                    }
                }
                // action 7: 锁定页音乐按钮，切换音乐开关
                7 -> {
                    // Music counts as enabled when the key was never written, so the first tap
                    // turns it off.
                    val current = activity.lockPrefs.getBoolean("lock_background_music_enabled", true)
                    val next = !current
                    // apply writes to disk in the background but updates the in-memory preferences
                    // at once, so reads made right after this see the new value.
                    activity.lockPrefs.edit().putBoolean("lock_background_music_enabled", next).apply()
                    if (next) {
                        activity.playBackgroundMusic()
                    } else {
                        try {
                            // A player that is playing is stopped, and any player is then
                            // released. An exception from either call is only logged, and the
                            // shared fields are still cleared below.
                            val player = LockDownUtils.player
                            if (player != null) {
                                if (player.isPlaying) player.stop()
                                player.release()
                            }
                        } catch (e: Exception) {
                            Log.e("LockBgMusic", "停止播放异常", e)
                        }
                        // Both the player and its source are cleared after release, so the shared
                        // holder no longer points at the released player.
                        LockDownUtils.player = null
                        LockDownUtils.currentSource = null
                    }
                    // The tint is refreshed after both the on and the off path.
                    activity.updateMusicButtonTint()
                }
                // action 6: 保持常亮按钮，切换常亮开关并应用到 window
                6 -> {
                    // Keep-screen-on also defaults to true, so the first tap turns it off and the
                    // toast reports that.
                    val current = activity.lockPrefs.getBoolean("keep_screen_on", true)
                    val next = !current
                    activity.lockPrefs.edit().putBoolean("keep_screen_on", next).apply()
                    // This is called after the write, which apply makes visible in memory at once.
                    activity.applyKeepScreenOn()
                    activity.updateKeepScreenButtonTint()
                    android.widget.Toast.makeText(activity, if (next) "开启常亮" else "关闭常亮", android.widget.Toast.LENGTH_SHORT).show()
                }
                // action 8: 锁定页音频按钮，打开音频选择弹窗
                8 -> {
                    // 将登录状态传入音频选择弹窗
                    val isLoggedIn = AuthManager.getInstance(activity).authState.value
                    // authState.value is read once, so the dialog receives the login state as it
                    // was at the click and does not follow later changes.
                    LockSoundSelectDialog(
                            activity,
                            activity.lifecycleScope,
                            activity.lockPrefs,
                            isLoggedIn
                    ) { activity.playBackgroundMusic() }.show()
                }
                // action 9: 锁定页旋转按钮，切换横屏/竖屏
                9 -> {
                    // If the screen is landscape at click time, it switches to fixed portrait. Any
                    // other orientation switches to sensor landscape, which lets the device use
                    // either landscape side.
                    activity.requestedOrientation =
                            if (activity.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                                android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            } else {
                                android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            }
                }
                // 其余 action: 显示提前解锁确认对话框
                else -> {
                    activity.showEarlyUnlockConfirmDialog()
                }
            }
        }
    }
