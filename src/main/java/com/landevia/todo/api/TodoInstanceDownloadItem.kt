package com.landevia.todo.api

/** Instance download item */
data class TodoInstanceDownloadItem(
    val id: Long,
    val clientId: Long? = null,
    val seriesId: Long,
    val date: Long,
    val isCompleted: Boolean?,
    val snapshotTitle: String?,
    val snapshotImportant: Boolean?,
    val snapshotUrgent: Boolean?,
    val createdAt: Long
)
