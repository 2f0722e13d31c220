/*
 * Builds a plain-text study room invitation and opens the system share chooser with it, after
 * first resolving the download link by suspending.
 */
package com.landevia.todo

import android.content.Intent
import com.landevia.todo.api.StudyRoomSummaryDto
import com.landevia.todo.util.AppDownloadUrl

/** Shares the room's name, join code, optional password and download link via a chooser. */
internal suspend fun StudyRoomDetailFragment.shareRoom(r: StudyRoomSummaryDto) {
    val downloadUrl = AppDownloadUrl.resolveForShare(requireContext())
    // The fragment may have detached while resolving; getString and startActivity need it
    // attached, so the share is dropped.
    if (!isAdded) return
    val text = buildList {
        add(getString(R.string.study_room_share_text, r.name, r.joinCode))
        if (r.passwordRequired) {
            // A null or blank password leaves out the password line, even for rooms that require
            // one.
            val pw = r.joinPassword?.takeIf { it.isNotBlank() }
            if (pw != null) {
                add(getString(R.string.study_room_share_password_line, pw))
            }
        }
        add(getString(R.string.study_room_share_download_line, downloadUrl))
    }.joinToString("\n")
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    startActivity(Intent.createChooser(send, getString(R.string.study_room_share)))
}
