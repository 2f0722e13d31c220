package com.landevia.todo.api

/**
 * 校验密码请求
 */
data class VerifyPasswordRequest(val password: String)
