/*
 * Resets LockActivity's dialog state when a dialog is dismissed, with the reset chosen by mode.
 * Mode 0 clears isEarlyUnlockDialogShowing, 1 clears isDelayDialogShowing and 3 clears
 * isPendingDialog. Mode 2 also cancels and drops delayCardTimer before clearing its flag, and
 * every other value does the same with unlockCardTimer.
 */
package app.ui

import android.content.DialogInterface

import com.landevia.todo.LockActivity

class LockDialogDismissListener(val activity: LockActivity, val mode: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        when (mode) {
            0 -> {
                activity.isEarlyUnlockDialogShowing = false
            }
            1 -> {
                activity.isDelayDialogShowing = false
            }
            2 -> {
                activity.delayCardTimer?.cancel()
                activity.delayCardTimer = null
                activity.isDelayDialogShowing = false
            }
            3 -> {
                activity.isPendingDialog = false
            }
            else -> {
                activity.unlockCardTimer?.cancel()
                activity.unlockCardTimer = null
                activity.isEarlyUnlockDialogShowing = false
            }
        }
    }
}
