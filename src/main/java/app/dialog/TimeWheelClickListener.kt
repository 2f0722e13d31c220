/*
 * Click handler for TimeWheelDialog: mode 0 sends the wheel's hour and minute as a fragment result
 * and dismisses, while any other mode only dismisses.
 */
package app.dialog

import android.view.View
import androidx.core.os.bundleOf
import java.util.Locale

class TimeWheelClickListener(
    private val receiver: TimeWheelDialog,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val hour = receiver.wheel.hourPicker.value
                val minute = receiver.wheel.minutePicker.value
                // Zero-padded, so hour 9 and minute 5 become "09:05".
                val timeText = String.format(Locale.getDefault(), "%02d:%02d", hour, minute)
                // The opener must put a "request_key" string in the arguments; the result is
                // published under that key.
                val requestKey = receiver.requireArguments().getString("request_key")!!
                receiver.parentFragmentManager.setFragmentResult(
                    requestKey,
                    bundleOf("hour" to hour, "minute" to minute, "time" to timeText)
                )
                receiver.dismiss()
            }
            else -> {
                receiver.dismiss()
            }
        }
    }
}
