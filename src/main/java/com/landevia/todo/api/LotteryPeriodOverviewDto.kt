/*
 * Holds one lottery period's summary as Gson maps it from JSON: the draw, its status and times,
 * the caller's ticket count and win details.
 */
package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

data class LotteryPeriodOverviewDto(
    @field:SerializedName("drawId") val drawId: Long?,
    @field:SerializedName("title") val title: String?,
    @field:SerializedName("yearMonth") val yearMonth: Int?,
    @field:SerializedName("status") val status: String?,
    @field:SerializedName("drawnAt") val drawnAt: Long?,
    @field:SerializedName("publishedAt") val publishedAt: Long?,
    @field:SerializedName("myTicketCount") val myTicketCount: Int?,
    @field:SerializedName("winTierName") val winTierName: String?,
    @field:SerializedName("winTicketNo") val winTicketNo: String?,
    @field:SerializedName("winFulfillmentStatus") val winFulfillmentStatus: String?,
    @field:SerializedName("winPrizeType") val winPrizeType: String?,
    @field:SerializedName("winTierRemark") val winTierRemark: String?,
    @field:SerializedName("winSummaries") val winSummaries: List<LotteryWinSummaryDto>? = null
)
