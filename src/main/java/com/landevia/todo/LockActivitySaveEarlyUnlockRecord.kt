/*
 * Saves a focus session that ended through an early unlock, counting exactly one unlock. It writes
 * a lockdown record only when the duration is positive, then records a "focus_recorded" sync
 * event. A debounced sync is scheduled even when no record was written. Any exception is logged
 * and swallowed, so the caller never sees a failure.
 */
package com.landevia.todo

import android.util.Log
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.LockDownRecordEntity
import com.landevia.todo.sync.SyncEventRecorder
import com.landevia.todo.sync.SyncManager
import com.landevia.todo.utils.SyncClientIdUtil

internal suspend fun LockActivity.finishFocusRecord(
    durationMinutes: Int,
    endTime: Long,
    sourceRecordType: String,
    database: AppDatabase
) {
    try {
        if (durationMinutes > 0) {
            val entity = LockDownRecordEntity(
                startAt = focusStartTimeMs,
                endAt = endTime,
                duration = durationMinutes,
                unlockCount = 1,
                source = sourceRecordType
            )
            // The insert must come first, because the sync client id is built from the generated
            // row id; the update then stores both the id and the sync id.
            val insertedId = database.lockdownRecordDao().insert(entity)
            val syncClientId = SyncClientIdUtil.buildSyncClientId(applicationContext, insertedId, focusStartTimeMs)
            database.lockdownRecordDao().update(entity.copy(id = insertedId.toInt(), syncClientId = syncClientId))
            // Any source containing "schedule" is reported as fixed_lock, for example
            // "schedule_lock" gives fixed_lock and "manual" gives focus.
            val recordType = if (sourceRecordType.contains("schedule")) "fixed_lock" else "focus"
            SyncEventRecorder.record(
                database,
                "focus_recorded",
                "focus",
                syncClientId.toString(),
                """{"recordType":"$recordType","startAt":$focusStartTimeMs,"endAt":$endTime,"durationMinutes":$durationMinutes}"""
            )
        }
        SyncManager.scheduleDebouncedSync()
    } catch (e: Exception) {
        Log.e("LockDebug", "[finishFocus] earlyUnlock insert failed", e)
    }
}
