/*
 * Handles clicks on the habit detail screen by going back or by shifting the week, month or year
 * offset.
 */
package app.model.wrapper

import android.view.View
import com.landevia.todo.statistics.StatsHabitDetailFragment

/** StatsHabitDetailFragment のクリック処理（0: 戻る、1: 前の期間、それ以外: 次の期間） */
class StatsHabitDetailClickListener(
    private val fragment: StatsHabitDetailFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
    when (action) {
        0 -> androidx.navigation.fragment.NavHostFragment.findNavController(fragment).popBackStack()
        // Report type ordinals 0, 1 and 2 select the week, month and year offsets. Any other
        // ordinal leaves every offset unchanged but still refreshes the screen. The date text is
        // updated before data reloads.
        1 -> { when (fragment.reportType.ordinal) { 0 -> fragment.weekOffset--; 1 -> fragment.monthOffset--; 2 -> fragment.yearOffset-- }; fragment.updateDateText(); fragment.loadData() }
        else -> { when (fragment.reportType.ordinal) { 0 -> fragment.weekOffset++; 1 -> fragment.monthOffset++; 2 -> fragment.yearOffset++ }; fragment.updateDateText(); fragment.loadData() }
    }
}

}
