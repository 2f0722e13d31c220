package app.ui

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.ui.model.ChallengeCardState
import app.ui.model.OpenChallengeState
import com.landevia.todo.ChallengeCardFragment
import com.landevia.todo.DialogActionListener
import com.landevia.todo.LoginActivity
import com.landevia.todo.R
import com.landevia.todo.auth.AuthManager

/**
 * action 0 and 3 both show the register dialog. Any value without its own branch opens login.
 */
class ChallengeClickListener constructor(
    val fragment: ChallengeCardFragment,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> fragment.showRegisterDialog()
            1 -> fragment.startActivity(Intent(fragment.requireContext(), LoginActivity::class.java))
            2 -> {
                // Clicks are ignored until the state is a ChallengeCardState.
                val state = fragment.challengeState as? ChallengeCardState ?: return
                // Only marathon seasons have an expandable calendar.
                if (!state.season.isMarathon()) return
                // The flag is flipped first so the calendar render and the toggle icon both follow
                // the new state.
                fragment.expanded = !fragment.expanded
                fragment.renderCalendar(state.calendar, true)
                (fragment.binding.expandToggle as TextView).setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, if (fragment.expanded) R.drawable.ic_expand_less else R.drawable.ic_expand_more, 0
                )
            }
            3 -> fragment.showRegisterDialog()
            4 -> {
                val state = fragment.challengeState as? ChallengeCardState ?: return
                // A null auth state value counts as signed out, and check-in stops at the login
                // prompt.
                if (AuthManager.getInstance(fragment.requireContext()).authState.state.value == null) {
                    AlertDialog.Builder(fragment.requireContext())
                        .setTitle("需要登录")
                        .setMessage("请先登录后再打卡")
                        .setPositiveButton("去登录", null)
                        .setNegativeButton("取消", null)
                        .show()
                    return
                }
                if (!state.canCheckinToday) {
                    // With a requirement of 100 and 60 points today, diff is 40. It is only shown
                    // while points fall short.
                    val diff = state.season.dailyPointsRequirement - state.todayPoints
                    // If the points reach the requirement and check-in is still refused, it is
                    // reported as already done today.
                    if (state.todayPoints < state.season.dailyPointsRequirement) {
                        fragment.showToast("今日努力值未达标，还差 $diff 努力值")
                    } else {
                        fragment.showToast("今日已打卡")
                    }
                    return
                }
                // Only the confirm button passes the state on, through DialogActionListener action
                // 3.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle("确认打卡")
                    .setMessage("今日已获得 ${state.todayPoints} 努力值，确认打卡吗？")
                    .setPositiveButton("确认打卡", DialogActionListener(3, fragment, state))
                    .setNegativeButton("取消", null)
                    .show()
            }
            5 -> {
                val isOpenState = fragment.challengeState is OpenChallengeState
            }
            else -> {
                fragment.startActivity(Intent(fragment.requireContext(), LoginActivity::class.java))
            }
        }
    }
}
