package app.ui

import android.view.View
import com.landevia.todo.R
import com.landevia.todo.StudyRoomAnnouncementDetailFragment
import navigation.NavOptionsBuilder

/**
 * action 0 and 1 both go through c_2.u(fragment). Any other value asks for delete confirmation.
 */
class StudyRoomAnnouncementClickListener2(
    val fragment: StudyRoomAnnouncementDetailFragment,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                com.bumptech.glide.c_2.u(fragment).m()
            }
            1 -> {
                // With no loaded announcement there is nothing to edit, so the click does nothing.
                val current = fragment.announcement ?: return
                com.bumptech.glide.c_2.u(fragment).k(
                    R.id.nav_study_room_announcement_edit,
                    com.bumptech.glide.d_2.m(
                        "roomId" to fragment.requireArguments().getLong("roomId"),
                        "announcementId" to current.id,
                    ),
                    NavOptionsBuilder.popUpTo(R.id.nav_study_room_announcement, false),
                )
            }
            else -> {
                fragment.showDeleteConfirm()
            }
        }
    }
}
