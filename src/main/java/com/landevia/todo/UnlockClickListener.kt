/*
 * Handles the confirm button of the early-unlock dialog. It closes the dialog, cancels
 * delayCardTimer and clears the showing flag. It then either ends the scheduled session directly
 * or starts one coroutine that spends an unlock card.
 */
package com.landevia.todo

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class UnlockClickListener(
    val dialog: AlertDialog,
    val activity: LockActivity,
    val viaUnlockCard: Boolean
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The view is disabled before anything else, so a second tap cannot repeat the work.
        v.isEnabled = false
        dialog.dismiss()
        activity.delayCardTimer?.cancel()
        activity.delayCardTimer = null
        activity.isEarlyUnlockDialogShowing = false
        if (viaUnlockCard) {
            activity.finishScheduledSession()
        } else if (!activity.isEarlyUnlockConfirmShowing) {
            activity.isEarlyUnlockConfirmShowing = true
            activity.lifecycleScope.launch {
                activity.consumeUnlockCardAndUnlock()
            }
        }
    }
}
