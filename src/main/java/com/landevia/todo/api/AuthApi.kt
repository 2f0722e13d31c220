/*
 * Declares the auth endpoints as Retrofit suspend calls, each returning the server's ApiResponse
 * wrapper. Callers unwrap it with getDataOrThrow, or with ensureSuccess where data is Unit.
 */
package com.landevia.todo.api

import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {
    @POST("auth/login/phone")
    suspend fun loginByPhone(@Body req: PhoneLoginRequest): ApiResponse<AuthResponse>

    @POST("auth/register/phone")
    suspend fun registerByPhone(@Body req: PhoneRegisterRequest): ApiResponse<AuthResponse>

    @POST("auth/sms/send")
    suspend fun sendSms(@Body req: SendSmsRequest): ApiResponse<Unit>

    @POST("auth/refresh")
    suspend fun refreshToken(@Body req: RefreshTokenRequest): ApiResponse<AuthResponse>

    /**
     * Sends no body.
     */
    @POST("auth/logout")
    suspend fun logout(): ApiResponse<Unit>

    /** 重置密码 */
    @POST("auth/password/reset")
    suspend fun resetPassword(@Body req: PasswordResetRequest): ApiResponse<Unit>
}
