package com.landevia.todo.api

import h4.b_2

/**
 * Every field is nullable so a response missing any key still maps; the win fields stay null
 * without a win. winSummaries defaults to null when the key is absent.
 */
data class LotteryPeriodOverviewDto(
    @field:b_2("drawId") val drawId: Long?,
    @field:b_2("title") val title: String?,
    @field:b_2("yearMonth") val yearMonth: Int?,
    @field:b_2("status") val status: String?,
    @field:b_2("drawnAt") val drawnAt: Long?,
    @field:b_2("publishedAt") val publishedAt: Long?,
    @field:b_2("myTicketCount") val myTicketCount: Int?,
    @field:b_2("winTierName") val winTierName: String?,
    @field:b_2("winTicketNo") val winTicketNo: String?,
    @field:b_2("winFulfillmentStatus") val winFulfillmentStatus: String?,
    @field:b_2("winPrizeType") val winPrizeType: String?,
    @field:b_2("winTierRemark") val winTierRemark: String?,
    @field:b_2("winSummaries") val winSummaries: List<LotteryWinSummaryDto>? = null
)
