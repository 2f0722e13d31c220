package com.landevia.todo.api

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * All calls suspend and wrap results in ApiResponse; consume endpoints take no body, so the server
 * decides the charge. Fetch the matching price first to show the cost before consuming.
 */
interface PointsApi {

    /** 내 포인트 잔액 조회 */
    @GET("points/balance")
    suspend fun getBalance(): ApiResponse<PointsBalanceResponse>

    /** 포인트 내역 페이지 조회 */
    @GET("points/events")
    suspend fun getEvents(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 50
    ): ApiResponse<List<PointEventDto>>

    /** 잠금 해제 카드 가격 조회 */
    @GET("points/cards/unlock/price")
    suspend fun getUnlockCardPrice(): ApiResponse<CardPriceResponse>

    /** 딜레이 카드 가격 조회 */
    @GET("points/cards/delay/price")
    suspend fun getDelayCardPrice(): ApiResponse<CardPriceResponse>

    /** 잠금 해제 카드 사용 */
    @POST("points/cards/unlock/consume")
    suspend fun consumeUnlockCard(): ApiResponse<CardPurchaseResponse>

    /** 딜레이 카드 사용 */
    @POST("points/cards/delay/consume")
    suspend fun consumeDelayCard(): ApiResponse<CardPurchaseResponse>
}
