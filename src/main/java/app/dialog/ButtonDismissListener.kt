/*
 * Click listener that dismisses the given AlertDialog; both branches of the type switch dismiss
 * it, so every type value behaves the same.
 */
package app.dialog

import android.view.View
import androidx.appcompat.app.AlertDialog

class ButtonDismissListener(
    private val dialog: AlertDialog,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> { // Dismiss Jade Rules
                dialog.dismiss()
            }
            else -> {
                dialog.dismiss()
            }
        }
    }
}
