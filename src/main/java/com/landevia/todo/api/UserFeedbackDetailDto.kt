package com.landevia.todo.api

/** 反馈详情（用户端） */
data class UserFeedbackDetailDto(
    val id: Long?,
    val content: String?,
    val hasImages: Boolean?,
    val createdAtMillis: Long?,
    val replyContent: String?,
    val repliedAtMillis: Long?,
)
