/*
 * Routes clicks on the lottery mine fragment by action. 0 flips whether past tickets are expanded
 * and redraws, 1 pops the navigation back stack, and any other value navigates to lottery history
 * with no arguments or options.
 */
package app.ui

import android.view.View
import com.landevia.todo.LotteryMineFragment
import com.landevia.todo.R

class LotteryMineClickListener(
    val fragment: LotteryMineFragment,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            ACTION_TOGGLE_EXPANDED -> {
                // The flag must change before updateContent, which renders from it.
                fragment.pastTicketsExpanded = !fragment.pastTicketsExpanded
                fragment.updateContent()
            }
            ACTION_BACK -> {
                androidx.navigation.fragment.NavHostFragment.findNavController(fragment).popBackStack()
            }
            else -> {
                androidx.navigation.fragment.NavHostFragment.findNavController(fragment)
                    .navigate(R.id.action_nav_lottery_mine_to_lottery_history, null, null)
            }
        }
    }

    private companion object {
        private const val ACTION_TOGGLE_EXPANDED = 0
        private const val ACTION_BACK = 1
    }
}
