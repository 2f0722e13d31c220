/*
 * Carries a single required, non-null reward type string.
 */
package com.landevia.todo.api

data class ReferralInviteeBindClaimRequest(
    val rewardType: String,
)
