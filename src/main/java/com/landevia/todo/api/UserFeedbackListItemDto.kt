package com.landevia.todo.api

/** 我的反馈列表单项（用户端） */
data class UserFeedbackListItemDto(
    val id: Long?,
    val contentPreview: String?,
    val createdAtMillis: Long?,
    val hasReply: Boolean?,
)
