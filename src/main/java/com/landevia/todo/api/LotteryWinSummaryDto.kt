/*
 * Short win record with only tier name and ticket number, both nullable.
 */
package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

data class LotteryWinSummaryDto(
    @SerializedName("tierName") val tierName: String?,
    @SerializedName("ticketNo") val ticketNo: String?,
)
