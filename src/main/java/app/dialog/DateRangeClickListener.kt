/*
 * Handles the date range dialog's buttons: type 0 reads both wheel dates, caps them at the max
 * date, puts them in order and sends them as a fragment result before dismissing; any other type
 * only dismisses.
 */
package app.dialog

import android.view.View
import androidx.core.os.bundleOf
import java.util.Date

class DateRangeClickListener(
    private val dialog: DateRangeDialogFragment,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> { // Dismiss Dialogue and return value
                // A negative max argument falls back to today, formatted with the same pattern as
                // the wheel strings.
                val maxStr = dialog.arguments?.getLong(DateRangeDialogFragment.ARG_MAX_MS)?.takeIf { it >= 0 }
                    ?.let { DateRangeDialogFragment.DATE_FORMAT.format(Date(it)) }
                    ?: DateRangeDialogFragment.DATE_FORMAT.format(Date())
                val rawStart = dialog.startWheel.getDateString()
                val rawEnd = dialog.endWheel.getDateString()
                // Cap both dates at the max date and keep start <= end
                var s = minOf(rawStart, maxStr)
                var e = minOf(rawEnd, maxStr)
                // The zero-padded yyyy-MM-dd strings compare in date order, so minOf and this swap
                // work on the text directly.
                if (s > e) {
                    val tmp = s; s = e; e = tmp
                }
                dialog.parentFragmentManager.setFragmentResult(
                    dialog.requireArguments().getString(DateRangeDialogFragment.ARG_REQUEST_KEY)!!,
                    bundleOf("start" to s, "end" to e)
                )
                dialog.dismiss()
            }
            else -> { // Dismiss Dialogue
                dialog.dismiss()
            }
        }
    }
}
