package com.landevia.todo.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * 锁定会话实体
 */
@Parcelize
@Entity(tableName = "lock_sessions")
data class LockSessionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val mode: Int = 0,
    val focusPresetId: Int? = null, // 如果是预设模式，记录预设ID
    val focusPresetName: String? = null, // 预设名称快照
    val startTime: Long = System.currentTimeMillis(),
    val endTime: Long? = null,
    val plannedDurationMinutes: Int = 0,
    val actualDurationMinutes: Int = 0,
    val isCompleted: Boolean = false,
    val isUnlocked: Boolean = false,
    val unlockCardId: Int? = null, // 解锁用的卡片ID
    // 暂停相关字段
    val totalPausedMinutes: Int = 0,
    // 循环计数相关字段
    val currentLoop: Int = 0,
    val totalLoops: Int = 0,
    // 休息阶段字段
    val isResting: Boolean = false,
    val restStartTime: Long? = null,
    val createdAt: Long = System.currentTimeMillis()
) : Parcelable
