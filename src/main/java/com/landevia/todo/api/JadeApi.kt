/*
 * Declares Retrofit suspend endpoints for jade events, balance, products and exchange, each result
 * wrapped in ApiResponse.
 */
package com.landevia.todo.api

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface JadeApi {

    /**
     * Defaults to page 0 with 500 items; a null month is left out of the query, so no month filter
     * is sent.
     */
    @GET("jade/events")
    suspend fun getEvents(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 500,
        @Query("month") month: Int? = null
    ): ApiResponse<List<JadeEventDto>>

    @GET("jade/balance")
    suspend fun getBalance(): ApiResponse<JadeBalanceResponse>

    /** 玉石商店可兑换商品 */
    @GET("jade/products")
    suspend fun getProducts(): ApiResponse<List<JadeProductDto>>

    /** 兑换商品，productId 见 GET /jade/products */
    @POST("jade/exchange/{productId}")
    suspend fun exchange(@Path("productId") productId: String): ApiResponse<JadeExchangeResponse>
}
