/*
 * Bundles a nullable chest list with a non-null pending count and month expiry.
 */
package com.landevia.todo.api

data class ReferralChestOverviewResponse(
    val chests: List<ReferralChestDto>?,
    val pendingChestCount: Int,
    val yearMonth: String?,
    val monthExpiresAtMillis: Long,
)
