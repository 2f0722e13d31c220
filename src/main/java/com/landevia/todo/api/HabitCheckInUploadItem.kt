package com.landevia.todo.api

// 上传（客户端 → 服务器），每条 HabitCheckIn 一条
data class HabitCheckInUploadItem(
    val clientId: Long?,             // 客户端原始 ID
    val habitClientId: Long?,        // 习惯的客户端 ID(关联用)
    val habitServerId: Long? = null, // 习惯的服务器 ID(关联用)
    val checkInDate: Long?,
    val checkInValue: Int?,
    val createdAt: Long?
)
