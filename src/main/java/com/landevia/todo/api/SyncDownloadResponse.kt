/*
 * Holds the result of a sync download: a sync timestamp, deleted IDs for each entity kind,
 * conflicting habit IDs and the downloaded records. It has no logic, and callers read its fields
 * once it is built.
 */
package com.landevia.todo.api

data class SyncDownloadResponse(
    val lastSyncAt: Long?,
    val deletedHabitIds: List<Long>? = null,
    val deletedHabitServerIds: List<Long>? = null,
    val deletedTodoSeriesIds: List<Long>? = null,
    val deletedTodoSeriesServerIds: List<Long>? = null,
    val deletedTodoInstanceIds: List<Long>? = null,
    val deletedTodoInstanceServerIds: List<Long>? = null,
    val deletedFocusPresetIds: List<Long>? = null,
    val deletedFocusPresetServerIds: List<Long>? = null,
    val deletedScheduleIds: List<Long>? = null,
    val deletedScheduleServerIds: List<Long>? = null,
    val deletedHabitCheckInIds: List<Long>? = null,
    val deletedHabitCheckInServerIds: List<Long>? = null,
    val deletedFocusRecordIds: List<Long>? = null,
    val deletedFocusRecordServerIds: List<Long>? = null,
    val conflictHabitIds: List<Long>? = null,
    val habits: List<HabitDownloadItem>?,
    val habitCheckIns: List<HabitCheckInDownloadItem>?,
    val focusRecords: List<FocusRecordDownloadItem>?,
    val todoSeries: List<TodoSeriesDownloadItem>?,
    val todoInstances: List<TodoInstanceDownloadItem>?,
    val focusConfig: FocusConfigDownloadItem? = null,
    val focusPresets: List<FocusPresetDownloadItem>? = null,
    val schedules: List<ScheduleDownloadItem>? = null
)
