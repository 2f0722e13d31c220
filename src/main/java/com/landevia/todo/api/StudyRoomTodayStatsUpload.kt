/*
 * Carries one room's focus minutes for a single date string.
 */
package com.landevia.todo.api

data class StudyRoomTodayStatsUpload(
    val roomId: Long,
    val statDate: String,
    val focusMinutes: Int,
)
