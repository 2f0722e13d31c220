/*
 * Gson-mapped record of one lottery win: the ticket, its prize tier and draw, and the prize's
 * delivery state, with status, admin note, recipient, address and tracking number. Every field is
 * nullable, so a key missing from the JSON arrives as null and each reader must handle that case.
 */
package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

data class LotteryWinItemDto(
    @SerializedName("id") val id: Long?,
    @SerializedName("ticketNo") val ticketNo: String?,
    @SerializedName("tierName") val tierName: String?,
    @SerializedName("tierOrder") val tierOrder: Int?,
    @SerializedName("drawTitle") val drawTitle: String?,
    @SerializedName("yearMonth") val yearMonth: Int?,
    @SerializedName("drawnAt") val drawnAt: Long?,
    @SerializedName("createdAt") val createdAt: Long?,
    @SerializedName("tierRemark") val tierRemark: String?,
    @SerializedName("prizeType") val prizeType: String?,
    @SerializedName("fulfillmentStatus") val fulfillmentStatus: String?,
    @SerializedName("adminDeliveryNote") val adminDeliveryNote: String?,
    @SerializedName("recipientName") val recipientName: String?,
    @SerializedName("recipientPhone") val recipientPhone: String?,
    @SerializedName("shippingAddress") val shippingAddress: String?,
    @SerializedName("addressSubmittedAt") val addressSubmittedAt: Long?,
    @SerializedName("trackingNumber") val trackingNumber: String?,
)
