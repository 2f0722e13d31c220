/*
 * Changes the fragment's chart fields according to the action code, then has the fragment reload
 * its data and its title.
 */
package app.model.wrapper

import android.view.View
import androidx.navigation.fragment.findNavController
import com.landevia.todo.statistics.StatsPomodoroDetailFragment

/** StatsPomodoroDetailFragment のクリック処理（0: 戻る、1: 月/年切替、2: 次の期間、3: 前の期間） */
class StatsClickListener(
    private val fragment: StatsPomodoroDetailFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> fragment.findNavController().popBackStack()
            1 -> fragment.chartAnnual = !fragment.chartAnnual
            // Offsets count back from the current period and stay at most 0. At yearOffset -1,
            // "next" makes it 0; at 0 it returns without refreshing.
            2 -> if (fragment.chartAnnual) {
                if (fragment.yearOffset < 0) fragment.yearOffset++ else return
            } else {
                if (fragment.monthOffset < 0) fragment.monthOffset++ else return
            }
            else -> if (fragment.chartAnnual) fragment.yearOffset-- else fragment.monthOffset--
        }
        // Going back leaves the fragment, so that action alone skips the reload.
        if (action != 0) {
            fragment.refreshData()
            fragment.updateTitle()
        }
    }
}
