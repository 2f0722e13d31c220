/*
 * One page of wins: the list of items plus a total count, both nullable.
 */
package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

data class LotteryWinsPageDto(
    @SerializedName("list") val list: List<LotteryWinItemDto>?,
    @SerializedName("total") val total: Long?,
)
