package com.landevia.todo.api

/**
 * 체크인 결과
 */
data class ChallengeCheckinDTO(
    val id: Long,
    val seasonId: Long,
    val checkinDate: String,
    val pointsEarned: Int,
    val checkinType: String,
    val checkinTime: String,
    val remakePointsCost: Int?
)
