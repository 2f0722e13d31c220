/*
 * Pairs a room id and role string with a nested room summary.
 */
package com.landevia.todo.api

data class StudyRoomMeDto(
    val roomId: Long,
    val role: String,
    val room: StudyRoomSummaryDto,
)
