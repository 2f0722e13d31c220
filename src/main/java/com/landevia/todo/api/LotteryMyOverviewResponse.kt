package com.landevia.todo.api

import h4.b_2

/**
 * history defaults to null when the response has no history key.
 */
data class LotteryMyOverviewResponse(
    @b_2("latest")
    val latest: LotteryPeriodOverviewDto?,
    @b_2("history")
    val history: List<LotteryPeriodOverviewDto>? = null
)
