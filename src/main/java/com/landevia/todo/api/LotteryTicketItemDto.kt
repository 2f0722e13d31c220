/*
 * Holds one lottery ticket as Gson maps it: exchange id, ticket number and creation time, any of
 * which may be null.
 */
package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

data class LotteryTicketItemDto(
    @field:SerializedName("exchangeId") val exchangeId: Long?,
    @field:SerializedName("ticketNo") val ticketNo: String?,
    @field:SerializedName("createdAt") val createdAt: Long?
)
