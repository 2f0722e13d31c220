/*
 * Moves from a dismissed LockActivity dialog to the next one. Mode 0 clears the entertainment flag
 * and may open the countdown dialog; any other mode clears the unlock-card flag and may open the
 * delay-card dialog. Both pass delay, source and target through unchanged.
 */
package app.ui

import android.content.DialogInterface
import com.landevia.todo.LockActivity
import kotlin.jvm.internal.Ref

// Clears the dialog flag and, if the user chose to proceed, opens the follow-up dialog.
class LockActivityDismissListener(val activity: LockActivity, val proceed: Ref.BooleanRef, val delay: Int, val source: Int?, val target: Int?, val mode: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        when (mode) {
            0 -> {
                activity.isEntertainmentDialogShowing = false
                // proceed is a shared Ref.BooleanRef, so its value is read at dismissal time
                // rather than when the listener was built.
                if (proceed.element) {
                    activity.showCountdownDialog(false, true, delay, source, target)
                }
            }
            else -> {
                activity.isUnlockCardDialogShowing = false
                if (proceed.element) {
                    activity.showDelayCardDialog(true, delay, source, target)
                }
            }
        }
    }
}
