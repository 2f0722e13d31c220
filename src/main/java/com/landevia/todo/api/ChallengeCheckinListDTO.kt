package com.landevia.todo.api

/**
 * 체크인 달력
 */
data class ChallengeCheckinListDTO(
    val seasonId: Long,
    val seasonNo: String,
    val seasonTitle: String,
    val challengeType: String,
    val startDate: String,
    val endDate: String,
    val totalDays: Int,
    val checkedDays: Int,
    val remakeCount: Int,
    val todayPoints: Int?,
    val canCheckinToday: Boolean?,
    val calendar: List<CheckinDayDTO>
)
