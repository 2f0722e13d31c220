/*
 * Sends the password as a VerifyPasswordRequest through the user API, expecting a reply without
 * data.
 */
package com.landevia.todo.viewmodel

import com.landevia.todo.api.ApiResponse
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.api.VerifyPasswordRequest

suspend fun verifyPasswordCall(password: String): ApiResponse<Unit> =
    RetrofitClient.userApi.verifyPassword(VerifyPasswordRequest(password))
