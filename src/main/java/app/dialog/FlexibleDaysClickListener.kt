/*
 * Click handler for FlexibleDaysDialog: mode 0 only dismisses, while any other mode validates the
 * typed day count, reports it through onConfirm and dismisses; here 0 means cancel, the reverse of
 * the cycle listener.
 */
package app.dialog

import android.view.View
import android.widget.Toast

class FlexibleDaysClickListener(
    private val receiver: FlexibleDaysDialog,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                receiver.dismiss()
            }
            else -> {
                val vb = receiver.binding!!
                val input = vb.etDays.text.toString().trim()
                if (input.isEmpty()) {
                    Toast.makeText(receiver.requireContext(), "请输入天数", Toast.LENGTH_SHORT).show()
                    return
                }
                // Non-numeric text such as "abc" becomes 0, which the range check below rejects.
                val days = input.toIntOrNull() ?: 0
                val maxLimit = receiver.maxDays
                // Both bounds are inclusive: with maxDays 7, values 1 to 7 pass, while 9 shows a
                // toast and keeps the dialog open.
                if (days < 1 || days > maxLimit) {
                    Toast.makeText(receiver.requireContext(), "天数必须在1到${maxLimit}之间", Toast.LENGTH_SHORT).show()
                    return
                }
                receiver.onConfirm(days)
                receiver.dismiss()
            }
        }
    }
}
