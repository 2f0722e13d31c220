/*
 * Handles taps on the mine screen's menu, with the action code given at construction choosing what
 * a tap does. Most branches check the view model's logged-in value first, then navigate with
 * default options, skipping navigation when the controller already sits on the target so a double
 * tap doesn't stack the same screen. When not logged in, a branch either opens the login activity
 * through the fragment's result launcher or shows a login-required toast. Codes 14 and above, and
 * negative codes, fall to the theme settings branch.
 */
package com.landevia.todo

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import navigation.NavOptionsFactory
import kotlinx.coroutines.launch

class MineMenuClickListener(
    private val fragment: MineFragment,
    private val action: Int
) : View.OnClickListener {
    /**
     * isLoggedIn.value == true treats a null value, before the live data has one, the same as
     * logged out.
     */
    override fun onClick(v: View?) {
        val f = fragment
        when (action) {
            // Codes 0 and 5 behave the same: profile detail when logged in, otherwise the login
            // activity, whose result returns through the fragment's launcher.
            0 -> {
                if (f.mineViewModel.isLoggedIn.value == true) {
                    f.navigateToProfileDetail()
                } else {
                    val intent = Intent(f.requireContext(), LoginActivity::class.java)
                    f.activityResultLauncher.launch(intent)
                }
            }
            // About opens without a login check, as do points detail, notification settings and
            // theme settings.
            1 -> {
                val nav1 = f.findNavController()
                if (nav1.currentDestination?.id != R.id.nav_about) {
                    nav1.navigate(R.id.nav_about, null, NavOptionsFactory.defaultNavOptions())
                }
            }
            // Restore runs in the fragment's lifecycle scope, so leaving the fragment cancels a
            // restore still in progress.
            2 -> {
                if (f.mineViewModel.isLoggedIn.value == true) {
                    f.lifecycleScope.launch {
                        f.restoreFromCloud()
                    }
                } else {
                    Toast.makeText(f.requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                }
            }
            // Clearing only happens from the dialog's confirm button. Cancelling the dialog does nothing.
            3 -> {
                // Only a positive button is set, and its lambda calls clearLocalData on the
                // fragment this listener captured.
                AlertDialog.Builder(f.requireContext())
                    .setTitle("清空所有数据")
                    .setMessage("将清除本机全部任务、习惯与统计；云端数据不受影响，重新同步后可恢复。\n若从未同步至云端，则仅本机数据会丢失。")
                    .setPositiveButton("确认清空") { _, _ -> f.clearLocalData() }
                    .setOnCancelListener(null)
                    .show()
            }
            // Feedback needs login; otherwise only the toast is shown and the back stack is left
            // unchanged.
            4 -> {
                if (f.mineViewModel.isLoggedIn.value == true) {
                    val nav4 = f.findNavController()
                    if (nav4.currentDestination?.id != R.id.nav_feedback) {
                        nav4.navigate(R.id.nav_feedback, null, NavOptionsFactory.defaultNavOptions())
                    }
                } else {
                    Toast.makeText(f.requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                }
            }
            5 -> {
                if (f.mineViewModel.isLoggedIn.value == true) {
                    f.navigateToProfileDetail()
                } else {
                    val intent2 = Intent(f.requireContext(), LoginActivity::class.java)
                    f.activityResultLauncher.launch(intent2)
                }
            }
            // Codes 6 and 7 both open member upgrade through the fragment when logged in.
            6 -> {
                if (f.mineViewModel.isLoggedIn.value == true) {
                    f.navigateToMemberUpgrade()
                } else {
                    Toast.makeText(f.requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                }
            }
            7 -> {
                if (f.mineViewModel.isLoggedIn.value == true) {
                    f.navigateToMemberUpgrade()
                } else {
                    Toast.makeText(f.requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                }
            }
            8 -> {
                val nav8 = f.findNavController()
                if (nav8.currentDestination?.id != R.id.nav_points_detail) {
                    nav8.navigate(R.id.nav_points_detail, null, NavOptionsFactory.defaultNavOptions())
                }
            }
            // Codes 9 and 10 lead to the same jade detail destination and apply the same login
            // check.
            9 -> {
                if (f.mineViewModel.isLoggedIn.value == true) {
                    val nav9 = f.findNavController()
                    if (nav9.currentDestination?.id != R.id.nav_jade_detail) {
                        nav9.navigate(R.id.nav_jade_detail, null, NavOptionsFactory.defaultNavOptions())
                    }
                } else {
                    Toast.makeText(f.requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                }
            }
            10 -> {
                if (f.mineViewModel.isLoggedIn.value == true) {
                    val nav10 = f.findNavController()
                    if (nav10.currentDestination?.id != R.id.nav_jade_detail) {
                        nav10.navigate(R.id.nav_jade_detail, null, NavOptionsFactory.defaultNavOptions())
                    }
                } else {
                    Toast.makeText(f.requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                }
            }
            11 -> {
                if (f.mineViewModel.isLoggedIn.value == true) {
                    val nav11 = f.findNavController()
                    // The lottery list for the user is gated on login like share, feedback and
                    // jade detail.
                    if (nav11.currentDestination?.id != R.id.nav_lottery_mine) {
                        nav11.navigate(R.id.nav_lottery_mine, null, NavOptionsFactory.defaultNavOptions())
                    }
                } else {
                    Toast.makeText(f.requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                }
            }
            12 -> {
                if (f.mineViewModel.isLoggedIn.value == true) {
                    val navShare = f.findNavController()
                    if (navShare.currentDestination?.id != R.id.nav_share) {
                        navShare.navigate(R.id.nav_share, null, NavOptionsFactory.defaultNavOptions())
                    }
                } else {
                    Toast.makeText(f.requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                }
            }
            13 -> {
                val nav13 = f.findNavController()
                if (nav13.currentDestination?.id != R.id.nav_notification_settings) {
                    nav13.navigate(R.id.nav_notification_settings, null, NavOptionsFactory.defaultNavOptions())
                }
            }
            else -> {
                // Reached for any code not matched above, for example 14 or -1.
                val nav14 = f.findNavController()
                if (nav14.currentDestination?.id != R.id.nav_theme_settings) {
                    nav14.navigate(R.id.nav_theme_settings, null, NavOptionsFactory.defaultNavOptions())
                }
            }
        }
    }
}
