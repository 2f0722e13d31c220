/*
 * Describes one reward history entry; every field is nullable and none has a default.
 */
package com.landevia.todo.api

data class ReferralRewardHistoryItemDto(
    val inviteeId: Long?,
    val inviteeNickname: String?,
    val yearMonth: String?,
    val rewardType: String?,
    val status: String?,
    val eventTimeMillis: Long?,
)
