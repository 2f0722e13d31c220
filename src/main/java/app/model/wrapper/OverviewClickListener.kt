/*
 * Handles every click on the stats overview screen through a single class, where the constructor's
 * action code selects the behaviour. The codes shift the distribution range, open dialogs, step
 * the selected day, navigate to detail screens or check usage-access permission. Day changes write
 * the view model's mutable selected label and then call loadDailyFocus. Dialog results come back
 * through other listeners: CumulativeStartDateListener for the date picker and fragment result
 * listeners for the others.
 */
package app.model.wrapper

import android.app.AppOpsManager
import android.app.DatePickerDialog
import android.content.Context
import android.os.Build
import android.os.Process
import android.view.View
import app.dialog.FocusLegendDialog
import app.dialog.FocusStartDateDialog
import app.lockdown.DateUtils
import app.todo.dao.PermissionUtils
import com.landevia.todo.statistics.StatsOverviewFragment
import com.landevia.todo.viewmodel.loadDailyFocus
import java.util.Calendar
import java.util.Date

/** StatsOverviewFragment のクリック処理 */
class OverviewClickListener(
    private val fragment: StatsOverviewFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
    when (action) {
        // Actions 0 and 1 move the range backward and forward, then refresh the navigation buttons
        // so they match the new position.
        0 -> {
            fragment.viewModel.shiftByRange(-1)
            fragment.updateDistributionNavButtons()
        }
        1 -> {
            fragment.viewModel.shiftByRange(1)
            fragment.updateDistributionNavButtons()
        }
        2 -> {
            // The tag lookup keeps repeated taps from stacking a second legend dialog.
            if (fragment.childFragmentManager.findFragmentByTag("FocusDistributionLegendListDialog") == null) {
                FocusLegendDialog.newInstance(fragment.distributionLegendItems).show(fragment.childFragmentManager, "FocusDistributionLegendListDialog")
            }
        }
        // Actions 3 and 5 both open the pomodoro detail screen.
        3 -> fragment.navigateToStatsDetail("pomodoro")
        4 -> {
            if (fragment.childFragmentManager.findFragmentByTag("FocusCumulativeStartDateDialog") == null) {
                val vm = fragment.viewModel
                // A blank stored start date falls back to today's formatted date.
                val current = if (vm.focusCumulativeStartDate.isBlank()) vm.dateFormat.format(Date()) else vm.focusCumulativeStartDate
                // If the text cannot be parsed, the dialog starts at the current time.
                val initialMs = vm.dateFormat.parse(current)?.time ?: System.currentTimeMillis()
                FocusStartDateDialog.newInstance("focus_cumulative_start_date", initialMs)
                    .show(fragment.childFragmentManager, "FocusCumulativeStartDateDialog")
            }
        }
        5 -> fragment.navigateToStatsDetail("pomodoro")
        6 -> {
            // Nothing happens when no label is selected.
            val label = fragment.viewModel.selectedLabel.value
            if (label != null) {
                // Each missing or non-numeric part falls back to the current field in
                // DateUtils.timeZone. The month is reduced by one because DatePickerDialog expects
                // zero-based months, so a month part "03" becomes index 2.
                val parts = label.split("-")
                val y = parts.getOrNull(0)?.toIntOrNull() ?: Calendar.getInstance(DateUtils.timeZone).get(Calendar.YEAR)
                val m = (parts.getOrNull(1)?.toIntOrNull() ?: (Calendar.getInstance(DateUtils.timeZone).get(Calendar.MONTH)+1)) - 1
                val d = parts.getOrNull(2)?.toIntOrNull() ?: Calendar.getInstance(DateUtils.timeZone).get(Calendar.DAY_OF_MONTH)
                val max = Calendar.getInstance(DateUtils.timeZone)
                // maxDate is now, so future days cannot be picked; the picked day comes back
                // through CumulativeStartDateListener.
                DatePickerDialog(fragment.requireContext(), CumulativeStartDateListener(fragment), y, m, d).apply { datePicker.maxDate = max.timeInMillis; show() }
            }
        }
        7 -> {
            val vm = fragment.viewModel
            // With no selection or an unparsable label, stepping starts from today. Calendar.add
            // rolls over month and year boundaries.
            val curLabel = vm.selectedLabel.value ?: vm.dateFormat.format(Date())
            val cal = Calendar.getInstance(DateUtils.timeZone)
            cal.time = vm.dateFormat.parse(curLabel) ?: Date()
            cal.add(Calendar.DAY_OF_YEAR, -1)
            vm.mutableSelectedLabel.value = vm.dateFormat.format(cal.time)
            vm.loadDailyFocus()
        }
        8 -> {
            val vm = fragment.viewModel
            val today = vm.dateFormat.format(Date())
            val curLabel = vm.selectedLabel.value ?: today
            // The label only advances while it sorts before today, so the selection never moves
            // past today.
            if (curLabel < today) {
                val cal = Calendar.getInstance(DateUtils.timeZone)
                cal.time = vm.dateFormat.parse(curLabel) ?: Date()
                cal.add(Calendar.DAY_OF_YEAR, 1)
                vm.mutableSelectedLabel.value = vm.dateFormat.format(cal.time)
                vm.loadDailyFocus()
            }
        }
        9 -> fragment.navigateToStatsDetail("task")
        10 -> fragment.navigateToStatsDetail("habit")
        11 -> {
            val ctx = fragment.requireContext()
            val appOps = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // On API 29 and later the check uses unsafeCheckOpNoThrow, and earlier versions use
            // checkOpNoThrow.
            val granted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.packageName)
            } else {
                appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.packageName)
            }
            // Only MODE_ALLOWED opens usage stats; every other mode sends the user to request
            // access.
            if (granted == AppOpsManager.MODE_ALLOWED) fragment.openUsageStats()
            else PermissionUtils.requestUsageAccess(fragment.requireContext())
        }
        // Actions 12 and 13 delegate day stepping to the fragment's own shiftSelectedDate.
        12 -> fragment.shiftSelectedDate(-1)
        13 -> fragment.shiftSelectedDate(1)
        14 -> fragment.showAppUsageAllList()
        else -> PermissionUtils.requestUsageAccess(fragment.requireContext())
    }
}

}
