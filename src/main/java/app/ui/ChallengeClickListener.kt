/*
 * Routes a click on a challenge card to a fragment action chosen by the action code given at
 * construction. Codes 0 and 3 open the register dialog, 1 and codes outside 0 to 5 open login, 2
 * toggles the marathon calendar, and 4 runs the daily check-in flow: sign-in check, then today's
 * points against the season requirement, then a confirm dialog. Each branch reads the fragment's
 * state and context directly, so the fragment must still be attached when the click arrives.
 */
package app.ui

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.lockdown.DateUtils
import app.ui.model.Ongoing as ChallengeCardState
import app.ui.model.Available as OpenChallengeState
import com.landevia.todo.ChallengeCardFragment
import com.landevia.todo.LoginActivity
import com.landevia.todo.R
import com.landevia.todo.auth.AuthManager

class ChallengeClickListener constructor(
    val fragment: ChallengeCardFragment,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> fragment.showRegisterDialog()
            1 -> fragment.startActivity(Intent(fragment.requireContext(), LoginActivity::class.java))
            2 -> {
                // The as? cast gives null for any state other than ongoing, and the elvis then
                // drops the click.
                val state = fragment.currentState as? ChallengeCardState ?: return
                // Non-marathon seasons ignore the expand toggle.
                if (!state.season.isMarathon) return
                // The flag is flipped first, so the redraw and the icon below both follow the new
                // value.
                fragment.isExpanded = !fragment.isExpanded
                fragment.renderCalendar(state.calendar, true)
                // Only the end drawable is set, using a resource id, with 0 for the other sides:
                // the less icon when expanded and the more icon when collapsed.
                fragment.binding.tvProgressSummary.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, if (fragment.isExpanded) R.drawable.ic_expand_less else R.drawable.ic_expand_more, 0
                )
            }
            3 -> fragment.showRegisterDialog()
            4 -> {
                val state = fragment.currentState as? ChallengeCardState ?: return
                // A signed-out user stops at the login
                // prompt.
                if (AuthManager.getInstance(fragment.requireContext()).authState.value == false) {
                    AlertDialog.Builder(fragment.requireContext())
                        .setTitle("需要登录")
                        .setMessage("请先登录后再打卡")
                        .setPositiveButton("去登录", { _, _ -> fragment.startActivity(Intent(fragment.requireContext(), LoginActivity::class.java)) })
                        .setNegativeButton("取消", null)
                        .show()
                    return
                }
                // When check-in is not allowed, a toast explains why: with a requirement of 30 and
                // 18 points, diff is 12 and the shortfall is shown; with 30 or more points it
                // reports already checked in.
                if (!state.canCheckinToday) {
                    val diff = state.season.dailyPointsRequirement - state.todayPoints
                    if (state.todayPoints < state.season.dailyPointsRequirement) {
                        fragment.showToast("今日努力值未达标，还差 $diff 努力值")
                    } else {
                        fragment.showToast("今日已打卡")
                    }
                    return
                }
                // Only the confirm button starts the check-in.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle("确认打卡")
                    .setMessage("今日已获得 ${state.todayPoints} 努力值，确认打卡吗？")
                    .setPositiveButton("确认打卡", { _, _ -> fragment.performCheckin(DateUtils.today()) })
                    .setNegativeButton("取消", null)
                    .show()
            }
            5 -> {
                val isOpenState = fragment.currentState is OpenChallengeState
            }
            else -> {
                fragment.startActivity(Intent(fragment.requireContext(), LoginActivity::class.java))
            }
        }
    }
}
