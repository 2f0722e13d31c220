/*
 * Purchase result; the expiry, jade spent and new balance may be null.
 */
package com.landevia.todo.api

data class MemberPurchaseResponse(
    val success: Boolean,
    val memberExpireAt: Long?,
    val jadeSpent: Int?,
    val newJadeBalance: Int?
)
