/*
 * When the dialog is dismissed, clears the activity's unlock-card-dialog flag. If proceed is set,
 * it opens the countdown dialog for action 0 and the delay-card dialog for any other action,
 * passing on delayCards and points.
 */
package app.ui

import android.content.DialogInterface
import com.landevia.todo.LockActivity
import kotlin.jvm.internal.Ref

class PointsDialogDismissListener(
    val activity: LockActivity,
    val proceed: Ref.BooleanRef,
    val delayCards: Int?,
    val points: Int?,
    val action: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        when (action) {
            0 -> {
                activity.isUnlockCardDialogShowing = false
                // proceed is a shared reference, so its value is read at dismissal time.
                if (proceed.element) {
                    activity.showCountdownDialog(false, false, 0, delayCards, points)
                }
            }
            else -> {
                activity.isUnlockCardDialogShowing = false
                if (proceed.element) {
                    activity.showDelayCardDialog(false, 0, delayCards, points)
                }
            }
        }
    }
}
