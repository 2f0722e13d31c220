/*
 * Pairs a count with a user id list that may be null.
 */
package com.landevia.todo.api

data class StudyRoomUnderperformingPreviewDto(
    val count: Int,
    val userIds: List<Long>?,
)
