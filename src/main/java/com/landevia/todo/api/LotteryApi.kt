/*
 * Declares Retrofit suspend calls for the user's lottery data: an overview, tickets, a paged list
 * of wins, and a POST for one win.
 */
package com.landevia.todo.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * getMyWins defaults to page 0 with size 50. submitWinShipping puts winnerId into the {id} path
 * segment and sends body as JSON, and its ApiResponse<Unit> carries no data.
 */
interface LotteryApi {
    /** 我的抽奖返回 { "latest", "history" } */
    @GET("lottery/my-overview")
    suspend fun getMyOverview(): ApiResponse<LotteryMyOverviewResponse>

    /** 我的票据数据 */
    @GET("lottery/my-tickets")
    suspend fun getMyTickets(): ApiResponse<LotteryMyTicketsResponse>

    /** 我的中奖记录（分页） */
    @GET("lottery/my-wins")
    suspend fun getMyWins(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 50
    ): ApiResponse<LotteryWinsPageDto>

    /** 中奖用户提交收货信息 */
    @POST("lottery/wins/{id}/shipping")
    suspend fun submitWinShipping(
        @Path("id") winnerId: Long,
        @Body body: LotteryShippingClaimBody
    ): ApiResponse<Unit>
}
