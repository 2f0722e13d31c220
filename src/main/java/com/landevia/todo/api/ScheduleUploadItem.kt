/*
 * Carries one schedule entry; all fields are nullable and only serverId defaults to null.
 */
package com.landevia.todo.api

data class ScheduleUploadItem(
    val clientId: Long?,
    val serverId: Long? = null,
    val startTime: String?,
    val endTime: String?,
    val mode: Int?,
    val isEnabled: Boolean?,
    val repeatDays: String?,
    val sortOrder: Int?,
    val createdAt: Long?
)
