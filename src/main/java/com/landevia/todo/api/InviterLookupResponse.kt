package com.landevia.todo.api

/**
 * 根据邀请码查询邀请人信息
 */
data class InviterLookupResponse(
    val inviterNickname: String?
)
