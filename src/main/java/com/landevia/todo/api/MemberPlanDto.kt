/*
 * Describes one membership plan as the server sends it; each annotation binds a JSON key to the
 * backing field with the same name, and duration, prices and sort orders are all nullable.
 */
package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

data class MemberPlanDto(
    @field:SerializedName("planKey") val planKey: String,
    @field:SerializedName("name") val name: String,
    @field:SerializedName("durationDays") val durationDays: Int?,
    @field:SerializedName("priceJade") val priceJade: Int?,
    @field:SerializedName("sortOrder") val sortOrder: Int?,
    @field:SerializedName("jadeDescription") val jadeDescription: String? = null,
    @field:SerializedName("priceCny") val priceCny: Double? = null,
    @field:SerializedName("listPriceCny") val listPriceCny: Double? = null,
    @field:SerializedName("payPromoNote") val payPromoNote: String? = null,
    @field:SerializedName("payEnabled") val payEnabled: Boolean? = null,
    @field:SerializedName("paySortOrder") val paySortOrder: Int? = null
)
