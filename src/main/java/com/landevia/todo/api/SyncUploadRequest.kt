package com.landevia.todo.api

// Upload request
data class SyncUploadRequest(
    val lastSyncAt: Long?,
    val habits: List<HabitUploadItem> = emptyList(),
    val habitCheckIns: List<HabitCheckInUploadItem> = emptyList(),
    val focusRecords: List<FocusRecordUploadItem> = emptyList(),
    val todoSeries: List<TodoSeriesUploadItem> = emptyList(),
    val todoInstances: List<TodoInstanceUploadItem> = emptyList(),
    val deletedHabitIds: List<Long> = emptyList(),
    val deletedHabitServerIds: List<Long> = emptyList(),
    val deletedTodoSeriesIds: List<Long> = emptyList(),
    val deletedTodoSeriesServerIds: List<Long> = emptyList(),
    val deletedTodoInstanceIds: List<Long> = emptyList(),
    val deletedTodoInstanceServerIds: List<Long> = emptyList(),
    val events: List<EventUploadItem> = emptyList(),
    val focusConfig: FocusConfigUploadItem? = null,
    val focusPresets: List<FocusPresetUploadItem> = emptyList(),
    val deletedFocusPresetIds: List<Long> = emptyList(),
    val deletedFocusPresetServerIds: List<Long> = emptyList(),
    val schedules: List<ScheduleUploadItem> = emptyList(),
    val deletedScheduleIds: List<Long> = emptyList(),
    val deletedScheduleServerIds: List<Long> = emptyList(),
    // 专注聚合数据
    val totalFocusDays: Int? = null,
    val currentFocusStreak: Int? = null,
    // Summary of today's data for the study room.
    val studyRoomTodayStats: StudyRoomTodayStatsUpload? = null
)
