/*
 * Describes one series to upload, with nullable ids, flags, repeat settings and timestamps.
 */
package com.landevia.todo.api

/**
 * title is the only non-null field, and serverId is the only one with a default.
 */
data class TodoSeriesUploadItem(
    val clientId: Long?,
    val serverId: Long? = null,
    val title: String,
    val important: Boolean?,
    val urgent: Boolean?,
    val repeatDays: String?,
    val repeatStartDate: Long?,
    val repeatEndDate: Long?,
    val createdAt: Long?,
    val updatedAt: Long?
)
