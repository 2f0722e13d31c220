package com.landevia.todo.api

import h4.b_2

/**
 * Fields are non-null, so all three values must be supplied before sending.
 */
data class LotteryShippingClaimBody(
    @field:b_2("recipientName") val recipientName: String,
    @field:b_2("recipientPhone") val recipientPhone: String,
    @field:b_2("shippingAddress") val shippingAddress: String
)
