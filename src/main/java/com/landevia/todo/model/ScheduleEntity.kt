/*
 * Holds a scheduled time slot as a Room row; repeatDays is a comma-separated list, 1=Monday to
 * 7=Sunday, which both methods parse, one for display and one to test a Calendar weekday.
 */
package com.landevia.todo.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 时段安排实体
 */
@Entity(tableName = "schedules")
data class ScheduleEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val startTime: String,
    val endTime: String,
    val mode: Int,
    val isEnabled: Boolean = true,
    val repeatDays: String = "1,2,3,4,5,6,7",  // 1=周一, 7=周日
    val sortOrder: Int = 0,     // 排序顺序
    val createdAt: Long = System.currentTimeMillis(),
    val serverId: String? = null,  // 服务器返回的ID
    val syncClientId: Long? = null
) {
    /** 获取重复天数的显示文本 */
    fun getRepeatDisplayText(): String {
        // Blank means every day.
        if (repeatDays.isBlank()) return "每天"
        val days = repeatDays.split(",")
            .mapNotNull { it.toIntOrNull() }
            .filter { it in 1..7 }
            .distinct()
        // No valid days, or all seven after duplicates are dropped, both show as every day; "8,x"
        // gives 每天.
        if (days.isEmpty()) return "每天"
        if (days.size == 7) return "每天"
        val dayNames = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
        return days.sorted().joinToString("、") { dayNames.getOrNull(it - 1) ?: "" }
    }

    /** 检查指定日期（Calendar 格式，1=周日）是否在重复天数内 */
    fun isRepeatOnDay(dayOfWeek: Int): Boolean {
        // dayOfWeek: Java Calendar 1=周日...7=周六，转换为我们的 1=周一...7=周日
        val ourDay = if (dayOfWeek == 1) 7 else dayOfWeek - 1
        val days = repeatDays.split(",")
            .mapNotNull { it.toIntOrNull() }
            .toSet()
        // Out-of-range values are kept here, and an empty parsed set, as from "" or "x", matches
        // every day.
        return days.isEmpty() || days.contains(ourDay)
    }
}
