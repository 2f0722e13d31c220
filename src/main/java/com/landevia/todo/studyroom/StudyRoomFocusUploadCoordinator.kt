package com.landevia.todo.studyroom

import android.content.Context
import com.landevia.todo.api.StudyRoomTodayStatsUpload
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.sync.SyncManager
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.scheduleUpload(context: Context) {
    // Any failure is swallowed, and the sync is only scheduled after persisting succeeds.
    runCatching {
        StudyRoomFocusUploadCoordinator.computeAndPersistForSync(context)
        SyncManager.scheduleDebouncedSync()
    }
}

/** Hands today's focus minutes of the joined study room to the next sync. */
object StudyRoomFocusUploadCoordinator {
    suspend fun computeAndPersistForSync(context: Context) {
        val roomId = context.getSharedPreferences("study_room_prefs", Context.MODE_PRIVATE).getLong("current_room_id", 0L)
        if (roomId <= 0L) return
        val today = java.time.LocalDate.now()
        val start = today.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
        val end = today.plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
        val records = AppDatabase.getInstance(context).lockdownRecordDao().findOverlapping(start, end)
        // A session counts on the day it starts, as in the focus statistics.
        SyncManager.studyRoomStats = StudyRoomTodayStatsUpload(roomId, today.toString(), records.filter { it.startAt >= start }.sumOf { it.duration })
    }
}
