/*
 * Tickets from lottery/my-tickets, split into active and past lists.
 */
package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

/**
 * Either list may be null, not only empty.
 */
data class LotteryMyTicketsResponse(
    @SerializedName("active")
    val active: List<LotteryTicketItemDto>?,
    @SerializedName("past")
    val past: List<LotteryTicketItemDto>?
)
