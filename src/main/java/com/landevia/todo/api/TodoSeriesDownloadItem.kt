/*
 * Describes one series as received, with its title, flags, repeat settings and timestamps.
 */
package com.landevia.todo.api

/**
 * Only deletedAt has a default, so a missing value reads as null.
 */
data class TodoSeriesDownloadItem(
    val id: Long,
    val clientId: Long?,
    val title: String,
    val important: Boolean?,
    val urgent: Boolean?,
    val repeatDays: String?,
    val repeatStartDate: Long?,
    val repeatEndDate: Long?,
    val createdAt: Long,
    val updatedAt: Long,
    val deletedAt: Long? = null
)
