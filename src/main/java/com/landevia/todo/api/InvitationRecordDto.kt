package com.landevia.todo.api

/** 邀请记录项 */
data class InvitationRecordDto(
    val userId: Long?,
    val nickname: String?,
    val phone: String?,
    val createdAt: Long?
)
