/*
 * One page of feedback items, where items may be null.
 */
package com.landevia.todo.api

data class UserFeedbackPageResponse(
    val items: List<UserFeedbackListItemDto>?,
    val total: Long,
    val page: Int,
    val size: Int,
)
