package com.landevia.todo.api

// 上传（客户端 → 服务器），每条 FocusRecord 一条
data class FocusRecordUploadItem(
    val clientId: Long?,             // 客户端原始 ID
    val serverId: Long? = null,      // 服务器 ID
    val recordType: String,
    val source: String? = null,
    val startAt: Long?,
    val endAt: Long?,
    val durationMinutes: Int?,
    val createdAt: Long?,
    val presetId: Int? = null,       // 服务器预设 ID(关联用)
    val presetName: String? = null   // 预设名称快照
)
