/*
 * Relays the dialog's button taps. For id 0 it posts the wheel's calendar, as epoch milliseconds
 * under "date_ms", to the request key taken from the dialog's arguments, and then dismisses. Any
 * other id only dismisses.
 */
package app.dialog

import android.view.View
import androidx.core.os.bundleOf

class DateWheelButtonListener(val d: DateWheelDialogFragment, val id: Int) : View.OnClickListener {

    override fun onClick(it: View) {
        when (id) {
            0 -> {
                val calendar = d.wheel.getCalendar()
                // The "request_key" argument must be set, or the !! throws before the result is
                // posted and the dialog stays open.
                d.parentFragmentManager.setFragmentResult(
                    d.requireArguments().getString("request_key")!!,
                    bundleOf(
                        "date_ms" to calendar.timeInMillis
                    )
                )
                d.dismiss()
            }
            else -> {
                d.dismiss()
            }
        }
    }
}
