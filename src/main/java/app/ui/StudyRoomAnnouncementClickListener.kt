/*
 * A click listener whose action code decides the step. Action 0 goes back up from the announcement
 * screen. Any other value opens the announcement editor for the current room with announcementId 0
 * and pops the back stack to the announcement list, keeping that list.
 */
package app.ui

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.landevia.todo.R
import com.landevia.todo.StudyRoomAnnouncementFragment
import navigation.NavOptionsFactory

class StudyRoomAnnouncementClickListener(
    val fragment: StudyRoomAnnouncementFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            // navigateUp goes to the parent destination; the view passed in is not used.
            0 -> fragment.findNavController().navigateUp()
            else -> fragment.findNavController().navigate(
                R.id.nav_study_room_announcement_edit,
                bundleOf("roomId" to fragment.requireArguments().getLong("roomId"), "announcementId" to 0L),
                NavOptionsFactory.popUpTo(R.id.nav_study_room_announcement, false)
            )
        }
    }
}
