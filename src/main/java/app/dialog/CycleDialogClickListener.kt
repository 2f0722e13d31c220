/*
 * Click handler for HabitCycleDialog's buttons: mode 0 reads the typed cycle length, reports it
 * and dismisses, while any other mode only dismisses.
 */
package app.dialog

import android.view.View

class CycleDialogClickListener(
    private val receiver: HabitCycleDialog,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val vb = receiver.binding!!
                val valueText = vb.etCycleLength.text.toString()
                // Empty or non-numeric text, such as "" or "abc", falls back to a length of 7.
                val newLength = valueText.toIntOrNull() ?: 7
                // The second argument is the initialCycleDays string the dialog was built with,
                // passed back unchanged.
                receiver.onConfirm(newLength, receiver.initialCycleDays)
                receiver.dismiss()
            }
            else -> {
                receiver.dismiss()
            }
        }
    }
}
