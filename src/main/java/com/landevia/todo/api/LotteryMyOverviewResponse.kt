/*
 * Overview from lottery/my-overview: a latest period plus earlier periods.
 */
package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

/**
 * Both fields are nullable, so callers must handle an absent latest or history.
 */
data class LotteryMyOverviewResponse(
    @SerializedName("latest")
    val latest: LotteryPeriodOverviewDto?,
    @SerializedName("history")
    val history: List<LotteryPeriodOverviewDto>? = null
)
