/*
 * Holds one habit's settings for upload. Only name is required to be non-null; every other field
 * may be null.
 */
package com.landevia.todo.api

/**
 * serverId, updatedAt, currentStreak and totalCheckIns default to null, so callers may leave them
 * out; all other parameters must be passed.
 */
data class HabitUploadItem(
    val clientId: Long?,
    val serverId: Long? = null,
    val name: String,
    val iconId: String?,
    val colorHex: String?,
    val frequency: String?,
    val weeklyTarget: Int?,
    val repeatDays: String?,
    val timeWindowStart: String?,
    val timeWindowEnd: String?,
    val habitType: String?,
    val targetValue: Int?,
    val unit: String?,
    val increment: Int?,
    val startDate: Long?,
    val endDate: Long?,
    val cycleLength: Int?,
    val cycleConfig: String?,
    val motivation: String?,
    val reminderTimes: String?,
    val createdAt: Long?,
    val updatedAt: Long? = null,
    val currentStreak: Int? = null,
    val totalCheckIns: Long? = null
)
