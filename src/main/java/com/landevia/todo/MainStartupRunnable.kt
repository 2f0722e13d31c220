/*
 * Runs one startup step on the main activity, picked by the action code: 0 hides the splash
 * overlay, 1 shows the first-launch theme dialog, and any other value hides the overlay, handles
 * the launch intent, then starts post-consent init.
 */
package com.landevia.todo

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.landevia.todo.theme.FirstLaunchThemeDialogFragment
import kotlinx.coroutines.launch

class MainStartupRunnable(
    private val activity: MainActivity,
    private val action: Int
) : Runnable {
    override fun run() {
        val a = activity
        when (action) {
            0 -> {
                // 隐藏启动遮罩
                a.binding?.splashHolder?.splashOverlay?.setVisibility(View.GONE)
            }
            1 -> {
                // 首次启动时弹出主题选择
                if (!a.isFinishing && !a.isDestroyed) {
                    val fm = a.supportFragmentManager
                    // The tag lookup stops a second theme dialog being added if this runs again.
                    if (fm.findFragmentByTag("first_launch_theme") == null) {
                        FirstLaunchThemeDialogFragment().show(fm, "first_launch_theme")
                    }
                }
            }
            else -> {
                // 隐藏启动遮罩，处理启动 Intent，再执行同意后的初始化
                a.binding?.splashHolder?.splashOverlay?.setVisibility(View.GONE)
                a.handleNavigateIntent(a.intent)

                // Init runs as a coroutine in the activity's lifecycle scope, so run returns at
                // once and the work is cancelled if the activity is destroyed.
                a.lifecycleScope.launch {
                    MainActivity.runPostConsentInit(a)
                }
            }
        }
    }
}
