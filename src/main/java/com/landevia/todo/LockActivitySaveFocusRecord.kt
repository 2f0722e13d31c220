/*
 * Saves a focus session that ran its course. It follows the same insert, update and sync-event
 * sequence as the early-unlock path, but the unlock count depends on how the session ended.
 * Records with a non-positive duration are skipped, a debounced sync is still scheduled, and
 * exceptions are only logged.
 */
package com.landevia.todo

import android.util.Log
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.LockDownRecordEntity
import com.landevia.todo.sync.SyncEventRecorder
import com.landevia.todo.sync.SyncManager
import com.landevia.todo.utils.SyncClientIdUtil

internal suspend fun LockActivity.recordScheduledFocus(
    durationMinutes: Int,
    endTime: Long,
    fixedLockCompletion: Boolean,
    sourceRecordType: String,
    database: AppDatabase
) {
    try {
        if (durationMinutes > 0) {
            val entity = LockDownRecordEntity(
                startAt = focusStartTimeMs,
                endAt = endTime,
                duration = durationMinutes,
                unlockCount = if (fixedLockCompletion) 1 else 0,
                source = sourceRecordType
            )
            // The row id returned here feeds the sync client id, so the update below must follow
            // the insert.
            val insertedId = database.lockdownRecordDao().insert(entity)
            val syncClientId = SyncClientIdUtil.buildSyncClientId(applicationContext, insertedId, focusStartTimeMs)
            database.lockdownRecordDao().update(entity.copy(id = insertedId.toInt(), syncClientId = syncClientId))
            val recordType = if (sourceRecordType.contains("schedule")) "fixed_lock" else "focus"
            SyncEventRecorder.record(
                database,
                "focus_recorded",
                "focus",
                syncClientId.toString(),
                """{"recordType":"$recordType","startAt":$focusStartTimeMs,"endAt":$endTime,"durationMinutes":$durationMinutes}"""
            )
        }
        // Scheduled even when the duration was zero and nothing was written.
        SyncManager.scheduleDebouncedSync()
    } catch (e: Exception) {
        Log.e("LockDebug", "[finishFocus] schedule insert failed", e)
    }
}
