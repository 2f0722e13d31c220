/*
 * Carries the announcement text as one non-null content string.
 */
package com.landevia.todo.api

data class StudyRoomAnnouncementRequestDto(
    val content: String
)
