package com.landevia.todo.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * App使用统计实体
 * 记录每个App在每天的使用时长
 */
@Entity(tableName = "app_usage_stats")
data class AppUsageStatsEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    
    // App包名
    val packageName: String,
    
    // 统计日期
    val date: String,
    
    // 当日累计使用时长（毫秒）
    val usageTimeMs: Long = 0L,
    
    // 最后更新时间
    val lastUpdatedAt: Long = System.currentTimeMillis()
)
