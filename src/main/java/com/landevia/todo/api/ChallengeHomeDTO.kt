/*
 * Groups a challenge season's details, progress counters and check-in calendar into one immutable
 * value.
 */
package com.landevia.todo.api

/**
 * Only type, the season fields, title, challengeType and both dates are required; every other
 * field, including the CheckinDayDTO calendar, may be null.
 */
data class ChallengeHomeDTO(
    val type: String,
    val seasonId: Long,
    val seasonNo: String,
    val title: String,
    val challengeType: String,
    val posterUrl: String?,
    val startDate: String,
    val endDate: String,
    val totalDays: Int?,
    val checkedDays: Int?,
    val consecutiveDays: Int?,
    val remakeCount: Int?,
    val dailyPointsRequirement: Int?,
    val remakePointsCost: Int?,
    val registerTime: String?,
    val daysUntilStart: Int?,
    val todayPoints: Int?,
    val canCheckinToday: Boolean?,
    val calendar: List<CheckinDayDTO>?,
    val status: String?
)
