/*
 * Executes one of several LockActivity follow-ups chosen by an integer mode: a success toast plus
 * a refresh, a network-error toast, ending the scheduled session, or a login-prompt AlertDialog.
 * Each login prompt sets an activity flag before it is shown. It also pairs
 * LockDialogClickListener modes for its two buttons with a LockDialogDismissListener mode for
 * closing.
 */
package app.ui

import android.app.Dialog
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.landevia.todo.LockActivity

// Runs one of the activity's deferred UI actions; the mode selects which.
class LockActivityTaskRunnable(val activity: LockActivity, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Modes 0 and 1 differ only in their toast text, a delay card versus points, each
                // granting 15 more minutes. Both then run the same three activity calls in the
                // same order.
                Toast.makeText(activity, "消耗延时卡成功，本场娱乐额度+15分钟", Toast.LENGTH_SHORT).show()
                activity.updateEntertainmentLimit()
                activity.refreshEntertainmentButton()
                activity.loadAppList()
            }
            1 -> {
                Toast.makeText(activity, "消耗积分延时成功，本场娱乐额度+15分钟", Toast.LENGTH_SHORT).show()
                activity.updateEntertainmentLimit()
                activity.refreshEntertainmentButton()
                activity.loadAppList()
            }
            // Modes 2 and 5 show the same network-error toast, and modes 3 and 4 both end the
            // scheduled session.
            2 -> Toast.makeText(activity, "网络错误，请联网后重试", Toast.LENGTH_SHORT).show()
            3 -> activity.finishScheduledSession()
            4 -> activity.finishScheduledSession()
            5 -> Toast.makeText(activity, "网络错误，请联网后重试", Toast.LENGTH_SHORT).show()
            6 -> {
                // While isPendingDialog is true, this run does nothing, so repeated runs cannot
                // stack prompts. Only this branch also sets cachedText before showing.
                if (!activity.isPendingDialog) {
                    activity.cachedText = "share"
                    activity.isPendingDialog = true
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle("提示")
                    builder.setMessage("当前没有登录，请先登录")
                    builder.setPositiveButton("去登录", LockDialogClickListener(activity, 6))
                    builder.setNegativeButton("取消", LockDialogClickListener(activity, 7))
                    val dialog: Dialog = builder.create()
                    dialog.setOnDismissListener(LockDialogDismissListener(activity, 3))
                    dialog.show()
                }
            }
            7 -> {
                // This branch checks no flag first, so each run with mode 7 builds and shows a new
                // prompt.
                activity.isDelayDialogShowing = true
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("提示")
                builder.setMessage("当前没有登录，请先登录")
                builder.setPositiveButton("去登录", LockDialogClickListener(activity, 0))
                builder.setNegativeButton("取消", LockDialogClickListener(activity, 1))
                val dialog: Dialog = builder.create()
                dialog.setOnDismissListener(LockDialogDismissListener(activity, 0))
                dialog.show()
            }
            else -> {
                // Every mode not matched above, including values above 7 and negatives, lands
                // here. It pairs click modes 2 and 3 with dismiss mode 1.
                activity.isEarlyUnlockDialogShowing = true
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("提示")
                builder.setMessage("当前没有登录，请先登录")
                builder.setPositiveButton("去登录", LockDialogClickListener(activity, 2))
                builder.setNegativeButton("取消", LockDialogClickListener(activity, 3))
                val dialog: Dialog = builder.create()
                dialog.setOnDismissListener(LockDialogDismissListener(activity, 1))
                dialog.show()
            }
        }
    }
}
