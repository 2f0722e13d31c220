/*
 * Reacts to the focus-distribution range toggle group. Day, week and month buttons set a fixed
 * range on the view model. The custom button instead opens a date-range dialog whose result is
 * returned to the fragment separately. Every handled check event ends by refreshing the fragment's
 * navigation buttons.
 */
package app.model.wrapper

import app.dialog.DateRangeDialogFragment
import app.lockdown.DateUtils
import com.google.android.material.button.MaterialButtonToggleGroup
import com.landevia.todo.R
import com.landevia.todo.statistics.FocusDistributionRange
import com.landevia.todo.statistics.StatsOverviewFragment
import java.util.Calendar
import java.util.Date

/** StatsOverviewFragment の集中分布期間切り替え処理 */
class DistributionRangeToggleListener(
    private val fragment: StatsOverviewFragment
) : MaterialButtonToggleGroup.OnButtonCheckedListener {
    override fun onButtonChecked(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
    // The toggle group also reports the button being unchecked when another is checked, so only
    // the checked event is acted on.
    if (!isChecked) return
    when (checkedId) {
        R.id.btn_distribution_day -> fragment.viewModel.setDistributionRange(FocusDistributionRange.DAY)
        R.id.btn_distribution_week -> fragment.viewModel.setDistributionRange(FocusDistributionRange.WEEK)
        R.id.btn_distribution_month -> fragment.viewModel.setDistributionRange(FocusDistributionRange.MONTH)
        R.id.btn_distribution_custom -> {
            val vm = fragment.viewModel
            // Dates below are compared as formatted strings, so their order follows date order
            // only if dateFormat sorts lexically.
            val today = vm.dateFormat.format(Date())
            val rawStart = vm.customStartDate ?: today
            val rawEnd = vm.customEndDate ?: today
            // The end date is pushed forward to at least today; an earlier stored end becomes
            // today.
            val clampedEnd = maxOf(rawEnd, today)
            // 開始日と終了日が逆順なら入れ替える
            val (start, end) = if (rawStart <= clampedEnd) rawStart to clampedEnd else clampedEnd to rawStart
            // The current instant in DateUtils.timeZone is passed as the dialog's upper bound.
            val max = Calendar.getInstance(DateUtils.timeZone).timeInMillis
            DateRangeDialogFragment.newInstance(
                "focus_distribution_date_range",
                fragment.getString(R.string.focus_distribution_custom_range_title),
                start, end, -1L, max
            ).show(fragment.childFragmentManager, "FocusDistributionDateRange")
        }
    }
    // This runs right after the dialog opens, before any custom range has been chosen.
    fragment.updateDistributionNavButtons()
}

}
