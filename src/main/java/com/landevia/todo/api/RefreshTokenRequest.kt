/*
 * Carries a refresh token together with a device id, both non-null.
 */
package com.landevia.todo.api

data class RefreshTokenRequest(val refreshToken: String, val deviceId: String)
