/*
 * Stores one blacklist reminder interval, in minutes, as a Room row marked preset or custom.
 */
package com.landevia.todo.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * New rows from the two-argument constructor start disabled, with id 0 so Room assigns the key.
 */
@Entity(tableName = "blacklist_reminders")
data class BlacklistReminderEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val minutes: Int,        // 提醒间隔（分钟）
    val isEnabled: Boolean,  // 是否启用
    val isPreset: Boolean,   // true=预设，false=自定义
    val createdAt: Long      // 创建时间戳
) {
    // 便捷构造函数：用于创建新提醒
    constructor(minutes: Int, isPreset: Boolean) : this(
        id = 0,
        minutes = minutes,
        isEnabled = false,  // 默认禁用
        isPreset = isPreset,
        createdAt = System.currentTimeMillis()
    )
}
