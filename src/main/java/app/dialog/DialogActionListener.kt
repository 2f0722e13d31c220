/*
 * Click handler for a repeat-days dialog's buttons. Mode 0 just closes the dialog. Any other mode
 * shows a toast when nothing is selected; otherwise it sorts the days ascending, comma-joins them
 * for onConfirm, and then closes.
 */
package app.dialog

import android.view.View
import android.widget.Toast

class DialogActionListener(val dialog: RepeatDaysDialog, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                dialog.dismiss()
            }
            else -> {
                if (dialog.selectedDays.isEmpty()) {
                    Toast.makeText(dialog.requireContext(), "请至少选中一天", Toast.LENGTH_SHORT).show()
                } else {
                    val selectedDaysStr = dialog.selectedDays.sorted().joinToString(",")
                    dialog.onConfirm(selectedDaysStr)
                    dialog.dismiss()
                }
            }
        }
    }
}
