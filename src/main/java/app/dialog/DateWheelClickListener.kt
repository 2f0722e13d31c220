/*
 * Turns a button click in a FocusStartDateDialog into a fragment result keyed by the dialog's
 * request_key argument, then dismisses the dialog. Action 0 sends reset_default = true, and every
 * other action reads the calendar from the dialog's datePicker and sends its timeInMillis as
 * date_ms.
 */
package app.dialog

import android.view.View
import androidx.core.os.bundleOf

class DateWheelClickListener(
    private val fragment: FocusStartDateDialog,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // 点击“恢复默认”按钮
                val requestKey = fragment.requireArguments().getString("request_key")!!
                // The !! above throws if request_key is missing from the arguments, and only a
                // listener registered on the parent fragment manager under that key receives this
                // result.
                fragment.parentFragmentManager.setFragmentResult(
                    requestKey,
                    bundleOf("reset_default" to true)
                )
                fragment.dismiss()
            }

            else -> {
                // fragment.datePicker must already be set up, so this listener only works after the
                // fragment's view is created.
                val calendar = fragment.datePicker.getCalendar()
                val requestKey = fragment.requireArguments().getString("request_key")!!
                fragment.parentFragmentManager.setFragmentResult(
                    requestKey,
                    bundleOf("date_ms" to calendar.timeInMillis)
                )
                fragment.dismiss()
            }
        }
    }
}
