package com.landevia.todo.api

import h4.b_2

/**
 * Either list may be null, so check both before use.
 */
data class LotteryMyTicketsResponse(
    @b_2("active")
    val active: List<LotteryTicketItemDto>?,
    @b_2("past")
    val past: List<LotteryTicketItemDto>?
)
