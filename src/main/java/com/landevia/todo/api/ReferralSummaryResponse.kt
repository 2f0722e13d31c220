/*
 * Pairs a non-null invited count with non-null claimable points.
 */
package com.landevia.todo.api

data class ReferralSummaryResponse(
    val invitedCount: Int,
    val claimablePoints: Int,
)
