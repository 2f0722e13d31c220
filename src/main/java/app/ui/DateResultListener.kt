/*
 * Receives date picker results for the habit edit screen, stores the chosen instant in the
 * fragment's startMillis or endMillis, and then refreshes the labels. Both branches read the
 * bundle key "date_ms". The end date is moved to the last millisecond of its day in
 * DateUtils.timeZone, and it is cleared when it falls before a start date that has been set.
 */
package app.ui

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import app.lockdown.DateUtils
import com.landevia.todo.HabitEditFragment

/**
 * Fragment result listener for the habit date pickers:
 * - [kind] 0: stores the start date
 * - other: stores the end date at the last millisecond of the chosen day
 */
class DateResultListener(
    val fragment: HabitEditFragment,
    val kind: Int,
) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        when (kind) {
            0 -> {
                // The start is stored exactly as received, with no normalisation of the time of
                // day; getLong yields 0 if the key is absent.
                fragment.startMillis = bundle.getLong("date_ms")
                fragment.updateDateLabels()
            }
            else -> {
                val selectedMillis = bundle.getLong("date_ms")
                // The calendar uses DateUtils.timeZone, so "end of day" is computed in that zone
                // and not in the device default.
                val cal = java.util.Calendar.getInstance(DateUtils.timeZone)
                cal.setTimeInMillis(selectedMillis)
                // For example, a pick at 00:00 of some day becomes 23:59:59.999 of the same day,
                // so that whole day counts as inside the range.
                cal.set(java.util.Calendar.HOUR_OF_DAY, 23)
                cal.set(java.util.Calendar.MINUTE, 59)
                cal.set(java.util.Calendar.SECOND, 59)
                cal.set(java.util.Calendar.MILLISECOND, 999)
                fragment.endMillis = cal.getTimeInMillis()

                // 防止结束日期早于开始日期
                if (fragment.startMillis > 0 && fragment.endMillis < fragment.startMillis) {
                    android.widget.Toast.makeText(fragment.requireContext(), "终止日期必须晚于起始日期", android.widget.Toast.LENGTH_SHORT).show()
                    // 0 marks the end as unset; a start of 0 also means unset, which is why the
                    // check above is skipped when no start was chosen.
                    fragment.endMillis = 0L
                }
                // Runs in both outcomes, so a cleared end shows up in the labels right after the
                // toast.
                fragment.updateDateLabels()
            }
        }
    }
}
