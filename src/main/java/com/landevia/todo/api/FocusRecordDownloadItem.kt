package com.landevia.todo.api

// 下载（服务器 → 客户端），每条 FocusRecord 一条
data class FocusRecordDownloadItem(
    val id: Long,                    // 服务器 ID
    val clientId: Long? = null,      // 客户端原始 ID
    val recordType: String,
    val source: String? = null,
    val startAt: Long,
    val endAt: Long,
    val durationMinutes: Int?,
    val createdAt: Long,
    val presetId: Long? = null,      // 服务器预设 ID
    val presetName: String? = null   // 预设名称快照
)
