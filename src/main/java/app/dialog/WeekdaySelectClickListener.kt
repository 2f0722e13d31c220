/*
 * Click handler for MonthlyFixedDialog's buttons: mode 0 cancels, and any other mode requires at
 * least one selected day before reporting the selection and dismissing.
 */
package app.dialog

import android.view.View
import android.widget.Toast

class WeekdaySelectClickListener(
    private val receiver: MonthlyFixedDialog,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                receiver.dismiss()
            }
            else -> {
                // With nothing selected, a toast is shown and the dialog stays open.
                if (receiver.selectedDays.isEmpty()) {
                    Toast.makeText(
                        receiver.requireContext(),
                        "请至少选择一个日期",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // Sorting puts the days in the natural order of their elements, so the string does
                // not depend on tap order.
                val daysText = receiver.selectedDays.sorted().joinToString(",")
                receiver.onConfirm(daysText)
                receiver.dismiss()
            }
        }
    }
}
