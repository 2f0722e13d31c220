/*
 * Holds one referral chest; every field is nullable, and only chestKind defaults to null when
 * omitted.
 */
package com.landevia.todo.api

data class ReferralChestDto(
    val chestKind: String? = null,
    val inviteeId: Long?,
    val inviteeNickname: String?,
    val status: String?,
    val expiresAtMillis: Long?,
    val claimedRewardType: String?,
    val claimedAtMillis: Long?,
)
