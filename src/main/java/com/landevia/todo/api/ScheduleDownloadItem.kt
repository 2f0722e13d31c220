/*
 * Holds one schedule entry; every field is nullable, so any may be absent.
 */
package com.landevia.todo.api

data class ScheduleDownloadItem(
    val id: Long?,
    val clientId: Long?,
    val startTime: String?,
    val endTime: String?,
    val mode: Int?,
    val isEnabled: Boolean?,
    val repeatDays: String?,
    val sortOrder: Int?,
    val createdAt: Long?
)
