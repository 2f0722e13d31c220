/*
 * Runnable that performs one deferred UI step on a screen chosen by kind, casting target to the
 * type that kind expects, so a mismatched target throws ClassCastException. Kind 0 hides the habit
 * loading spinner, 1 and 2 show list hints through AlarmScheduler, 3 navigates the share host to
 * the referral reward screen, and any other kind wires the study room announcement menu item.
 */
package app.ui

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.landevia.todo.FocusPresetListFragment
import com.landevia.todo.HabitFragment
import com.landevia.todo.R
import com.landevia.todo.ScheduleFragment
import com.landevia.todo.ShareActivity
import com.landevia.todo.StudyRoomDetailFragment
import com.landevia.todo.utils.AlarmScheduler

class FragmentTask(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val f = target as HabitFragment
                // Checking the flag first makes a repeated run a no-op once the spinner is hidden.
                if (f.showProgress) {
                    f.showProgress = false
                    f.binding.progressHabitLoading.visibility = View.GONE
                }
            }
            1 -> {
                val f = target as FocusPresetListFragment
                // The isAdded check skips the hint if the fragment was detached before the
                // runnable ran.
                if (f.isAdded) AlarmScheduler.showFocusPresetListHint(f)
            }
            2 -> {
                val f = target as ScheduleFragment
                if (f.isAdded) AlarmScheduler.showScheduleListHint(f)
            }
            3 -> {
                val f = target as ShareActivity
                // If the nav host is not found, the safe calls skip navigation.
                val navHost = f.supportFragmentManager.findFragmentById(R.id.nav_host_share) as? NavHostFragment
                navHost?.navController?.navigate(R.id.action_nav_share_standalone_to_nav_referral_reward_standalone)
            }
            else -> {
                val f = target as StudyRoomDetailFragment
                // Every later step dereferences the binding, so nothing runs unless isAdded passes.
                if (!f.isAdded) return
                val toolbar = f.binding.toolbar
                val item = toolbar.menu.findItem(R.id.action_study_room_announcement) ?: return
                item.actionView?.findViewById<View>(R.id.layout_announcement_action)?.setOnClickListener {
                    f.openAnnouncement()
                }
                f.announcementOverlay = item.actionView?.findViewById(R.id.view_announcement_unread_dot)
            }
        }
    }
}
