/*
 * Carries one dated, completable record for upload, linked to its series by a client id or an
 * optional server id.
 */
package com.landevia.todo.api

/**
 * Every field is nullable, and only serverId, seriesServerId and updatedAt have defaults.
 */
data class TodoInstanceUploadItem(
    val clientId: Long?,
    val serverId: Long? = null,
    val seriesClientId: Long?,
    val seriesServerId: Long? = null,
    val date: Long?,
    val isCompleted: Boolean?,
    val snapshotTitle: String?,
    val snapshotImportant: Boolean?,
    val snapshotUrgent: Boolean?,
    val createdAt: Long?,
    val updatedAt: Long? = null
)
