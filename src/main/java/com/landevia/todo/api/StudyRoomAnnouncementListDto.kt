/*
 * Wraps announcement items with the content length and retention limits.
 */
package com.landevia.todo.api

data class StudyRoomAnnouncementListDto(
    val items: List<StudyRoomAnnouncementDto>,
    val contentMaxLength: Int,
    val retentionMax: Int
)
