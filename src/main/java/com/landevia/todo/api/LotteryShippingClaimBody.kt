/*
 * Packs a recipient's name, phone and shipping address into non-null strings that Gson maps under
 * the given JSON keys.
 */
package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

data class LotteryShippingClaimBody(
    @field:SerializedName("recipientName") val recipientName: String,
    @field:SerializedName("recipientPhone") val recipientPhone: String,
    @field:SerializedName("shippingAddress") val shippingAddress: String
)
