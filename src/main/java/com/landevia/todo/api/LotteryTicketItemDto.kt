package com.landevia.todo.api

import h4.b_2

/**
 * All fields nullable; any may be absent in a response.
 */
data class LotteryTicketItemDto(
    @field:b_2("exchangeId") val exchangeId: Long?,
    @field:b_2("ticketNo") val ticketNo: String?,
    @field:b_2("createdAt") val createdAt: Long?
)
