/*
 * Records one registration in a challenge season, with its status and check-in totals.
 */
package com.landevia.todo.api

data class ChallengeRegistrationDTO(
    val id: Long,
    val seasonId: Long,
    val seasonNo: String,
    val seasonTitle: String,
    val status: String,
    val registerTime: String,
    val totalCheckinDays: Int,
    val consecutiveDays: Int
)
