/*
 * Holds one page of public study room items together with the paging totals and page position.
 */
package com.landevia.todo.api

data class StudyRoomPublicPageDto(
    val content: List<StudyRoomPublicItemDto>,
    val totalElements: Long,
    val totalPages: Int,
    val page: Int,
    val size: Int,
)
