/*
 * Holds one habit record as a flat set of values, with most settings nullable and kept as plain
 * strings or numbers.
 */
package com.landevia.todo.api

/**
 * Only id, name and createdAt must be given non-null; updatedAt defaults to null, so callers may
 * omit it, and data-class equality compares all twenty-two fields.
 */
data class HabitDownloadItem(
    val id: Long,
    val clientId: Long?,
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
    val createdAt: Long,
    val updatedAt: Long? = null
)
