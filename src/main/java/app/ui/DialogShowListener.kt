/*
 * Registered as a show listener, it runs after the dialog's buttons exist and disables and hides
 * the positive button. Both action values take the same steps.
 */
package app.ui

import android.content.DialogInterface
import android.view.View

class DialogShowListener(val dialog: androidx.appcompat.app.AlertDialog, val action: Int) : DialogInterface.OnShowListener {
    override fun onShow(shownDialog: DialogInterface?) {
        val self = dialog
        with(self) {
            when (action) {
                0 -> {
                    // getButton returns null when the dialog has no positive button, so the check
                    // skips that case.
                    val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    if (button != null) {
                        button.isEnabled = false
                        button.visibility = View.GONE
                    }
                }
                else -> {
                    val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    if (button != null) {
                        button.isEnabled = false
                        button.visibility = View.GONE
                    }
                }
            }
        }
    }
}
