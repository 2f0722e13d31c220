/*
 * Defines one row of the Room table habits, holding a habit's schedule, target, reminders, streak
 * counters and sync fields. @Parcelize makes the same object passable through Android Parcels. All
 * fields are val, so updates go through copy().
 */
package com.landevia.todo.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * Schedule and reminder lists are kept as plain strings, so Room stores them with no type
 * converters; reminderTimes defaults to empty JSON-array text.
 */
@Parcelize
@Entity(
    tableName = "habits",
    indices = [
        Index(value = ["serverId"], unique = true),
        Index(value = ["deletedAt"])
    ]
)
/**
 * The unique serverId index still admits many rows whose serverId is null, since SQLite treats
 * NULLs as distinct. id 0 makes Room assign a key on insert.
 */
data class HabitEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val iconId: String = "check",
    val colorHex: String = "#2E8B57",
    val frequency: String = "daily",
    val weeklyTarget: Int = 7,
    val repeatDays: String = "",
    val cycleLength: Int = 0,
    val cycleConfig: String? = null,
    val startDate: Long = 0L,
    val endDate: Long = 0L,
    val timeWindowStart: String? = null,
    val timeWindowEnd: String? = null,
    val habitType: String = "simple",
    val targetValue: Int = 1,
    val unit: String? = null,
    val increment: Int = 1,
    val motivation: String = "坚持就是胜利！",
    val reminderTimes: String = "[]",
    val currentStreak: Int = 0,
    val bestStreak: Int = 0,
    val totalCheckIns: Int = 0,
    val lastCheckInDate: Long? = null,
    val currentValue: Int = 0,
    val syncStatus: Int = 1,
    val updatedAt: Long = 0L,
    val serverId: String? = null,
    val syncClientId: Long? = null,
    val deletedAt: Long? = null,
    val createdAt: Long = System.currentTimeMillis()
) : Parcelable
