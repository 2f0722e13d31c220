/*
 * Applies fragment dialog results to the view model. Action 0 takes a custom start and end range
 * for the distribution. Every other action either resets the cumulative start date or sets it from
 * a millisecond timestamp.
 */
package app.model.wrapper

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import com.landevia.todo.statistics.StatsOverviewFragment
import java.util.Date

/** StatsOverviewFragment のダイアログ結果処理（0: カスタム期間、それ以外: 累計開始日） */
class OverviewResultListener(
    private val fragment: StatsOverviewFragment,
    private val action: Int
) : FragmentResultListener {
    override fun onFragmentResult(s: String, bundle: Bundle) {
    when (action) {
        0 -> {
            val start = bundle.getString("start")
            val end = bundle.getString("end")
            // The result is ignored unless both "start" and "end" strings are present.
            if (start != null && end != null) {
                fragment.viewModel.setCustomDistributionRange(start, end)
                fragment.updateDistributionNavButtons()
            }
        }
        else -> {
            // The reset flag takes precedence; any date sent with it is ignored.
            if (bundle.getBoolean("reset_default", false)) {
                fragment.viewModel.resetFocusCumulativeStartDate()
            } else {
                val timeMs = bundle.getLong("date_ms", -1L)
                // The -1 default marks a missing "date_ms" entry, so such a result changes
                // nothing.
                if (timeMs >= 0L) {
                    // The label uses the fragment's DATE_FORMAT, not the view model's dateFormat.
                    val label = fragment.DATE_FORMAT.format(Date(timeMs))
                    fragment.viewModel.setFocusCumulativeStartDate(label)
                }
            }
        }
    }
}

}
