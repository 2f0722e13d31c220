package com.landevia.todo.api

/** 登录/注册成功返回 */
data class AuthResponse(
    val accessToken: String,
    val refreshToken: String,
    /** accessToken 有效期 */
    val accessTokenExpiresIn: Long,
    /** refreshToken 有效期 */
    val refreshTokenExpiresIn: Long,
    val user: UserInfo?,
    /** 本次登录是否踢掉了其他已登录设备 */
    val kickedOff: Boolean = false
)
