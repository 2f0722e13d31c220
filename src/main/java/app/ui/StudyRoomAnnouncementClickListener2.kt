/*
 * Handles taps on the announcement detail screen by action code: 0 navigates up, 1 opens the edit
 * screen for the loaded announcement, and any other code asks the fragment to confirm deletion.
 */
package app.ui

import android.view.View
import com.landevia.todo.R
import com.landevia.todo.StudyRoomAnnouncementDetailFragment
import androidx.navigation.fragment.findNavController
import androidx.core.os.bundleOf
import navigation.NavOptionsFactory

class StudyRoomAnnouncementClickListener2(
    val fragment: StudyRoomAnnouncementDetailFragment,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                fragment.findNavController().navigateUp()
            }
            1 -> {
                // With no loaded announcement, the edit tap does nothing.
                val current = fragment.announcement ?: return
                // The room id comes from the fragment's arguments, and requireArguments throws if
                // there are none; the pop-up options target the announcement destination with
                // false.
                fragment.findNavController().navigate(
                    R.id.nav_study_room_announcement_edit,
                    bundleOf(
                        "roomId" to fragment.requireArguments().getLong("roomId"),
                        "announcementId" to current.id,
                    ),
                    NavOptionsFactory.popUpTo(R.id.nav_study_room_announcement, false),
                )
            }
            else -> {
                fragment.showDeleteConfirm()
            }
        }
    }
}
