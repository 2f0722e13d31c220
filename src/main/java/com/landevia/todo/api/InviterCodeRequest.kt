package com.landevia.todo.api

/** 填写邀请码请求 */
data class InviterCodeRequest(
    val inviteCode: String
)
