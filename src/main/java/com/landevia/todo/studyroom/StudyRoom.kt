/*
 * Gives a one-call refresh of the caller's study room and swallows any failure, so callers need no
 * error handling.
 */
package com.landevia.todo.studyroom

import android.content.Context
import com.landevia.todo.repository.StudyRoomRepository

/** The caller's current study room as the device knows it. */
object StudyRoom {
    /** Re-reads the caller's room from the server, which also stores its id. */
    suspend fun refresh(context: Context) {
        runCatching { StudyRoomRepository.getInstance(context).getMeOrNull() }
    }
}
