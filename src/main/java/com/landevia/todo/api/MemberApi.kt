/*
 * Retrofit interface for membership plans and purchases; each call is a suspend function, so it
 * must run inside a coroutine, and each reply is wrapped in ApiResponse.
 */
package com.landevia.todo.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface MemberApi {

    @GET("member/plans")
    suspend fun getPlans(): ApiResponse<List<MemberPlanDto>>

    @GET("member/pay/plans")
    suspend fun getPayPlans(): ApiResponse<List<MemberPlanDto>>

    /**
     * Posts the chosen plan key and returns a trade number with app payment parameters.
     */
    @POST("member/pay/wechat-app/prepay")
    suspend fun prepayWechatApp(@Body req: MemberPayPrepayRequest): ApiResponse<MemberPayPrepayResponse>

    @POST("member/purchase/jade")
    suspend fun purchaseByJade(@Body req: MemberPurchaseRequest): ApiResponse<MemberPurchaseResponse>
}
