/*
 * Runs the fragment's bindDeleteAction; every action code, 0 included, takes that same path.
 */
package app.ui

import com.landevia.todo.StudyRoomAnnouncementDetailFragment

class StudyRoomRefreshRunnable(
    val fragment: StudyRoomAnnouncementDetailFragment,
    val action: Int,
) : Runnable {
    override fun run() {
        when (action) {
            0 -> fragment.bindDeleteAction()
            else -> fragment.bindDeleteAction()
        }
    }
}
