package com.landevia.todo.api

import json.JsonKey

/**
 * Only planKey and name are non-null; every other field may be absent, and the trailing fields
 * default to null so older payloads without them still map.
 */
data class MemberPlanDto(
    @field:JsonKey("planKey") val planKey: String,
    @field:JsonKey("name") val name: String,
    @field:JsonKey("durationDays") val durationDays: Int?,
    @field:JsonKey("priceJade") val priceJade: Int?,
    @field:JsonKey("sortOrder") val sortOrder: Int?,
    @field:JsonKey("jadeDescription") val jadeDescription: String? = null,
    @field:JsonKey("priceCny") val priceCny: Double? = null,
    @field:JsonKey("listPriceCny") val listPriceCny: Double? = null,
    @field:JsonKey("payPromoNote") val payPromoNote: String? = null,
    @field:JsonKey("payEnabled") val payEnabled: Boolean? = null,
    @field:JsonKey("paySortOrder") val paySortOrder: Int? = null
)
