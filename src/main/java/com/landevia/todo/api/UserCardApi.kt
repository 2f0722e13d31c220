/*
 * Declares Retrofit endpoints for card balances. Both consume calls send no body and reply with
 * the counts of each card type.
 */
package com.landevia.todo.api

import retrofit2.http.GET
import retrofit2.http.POST

interface UserCardApi {
    @GET("user-cards/balance")
    suspend fun getBalance(): ApiResponse<UserCardBalanceResponse>

    @POST("user-cards/unlock/consume")
    suspend fun consumeUnlockFree(): ApiResponse<UserCardConsumeResponse>

    @POST("user-cards/delay/consume")
    suspend fun consumeDelayFree(): ApiResponse<UserCardConsumeResponse>
}
