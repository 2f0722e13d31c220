/*
 * Carries one leaderboard row: a user's rank, identity, avatar choice, today's minutes, focus
 * state and streak totals.
 */
package com.landevia.todo.api

/**
 * The self flag marks the caller's own row.
 */
data class StudyRoomLeaderboardEntryDto(
    val rank: Int,
    val userId: Long,
    val nickname: String,
    val avatarUrl: String? = null,
    val avatarPresetId: Int? = null,
    val avatarBgId: Int? = null,
    val todayMinutes: Int,
    val focusing: Boolean,
    val totalFocusDays: Int,
    val currentStreakDays: Int,
    val self: Boolean,
    val motto: String?
)
