package com.landevia.todo.api

// 下载（服务器 → 客户端），每条 HabitCheckIn 一条
data class HabitCheckInDownloadItem(
    val id: Long,                    // 服务器 ID
    val clientId: Long? = null,      // 客户端原始 ID
    val habitId: Long,               // 习惯 ID(服务器端引用)
    val checkInDate: Long,
    val checkInValue: Int?,
    val createdAt: Long,
    val habitNameSnapshot: String? = null  // 签到时习惯名称快照
)
