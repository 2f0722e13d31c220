/*
 * Referral chest claim body: the invitee id plus a reward type string.
 */
package com.landevia.todo.api

data class ReferralChestClaimRequest(
    val inviteeId: Long,
    val rewardType: String
)
