/*
 * One announcement with author, timestamps, read and latest flags; nothing nullable.
 */
package com.landevia.todo.api

data class StudyRoomAnnouncementDto(
    val id: Long,
    val content: String,
    val authorUserId: Long,
    val authorNickname: String,
    val createdAt: Long,
    val updatedAt: Long,
    val read: Boolean,
    val latest: Boolean
)
