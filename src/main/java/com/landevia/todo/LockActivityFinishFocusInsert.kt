/*
 * Saves the end of a focus session. The session row is always inserted. Unless skipped, a lockdown
 * record is also inserted, then rewritten with a sync client id built from its generated row id
 * and the focus start time, and a focus_recorded sync event is queued with a JSON summary. A
 * debounced sync is then scheduled. Any exception is logged and swallowed, so rows already
 * inserted stay written.
 */
package com.landevia.todo

import android.util.Log
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.LockDownRecordEntity
import com.landevia.todo.model.LockSessionEntity
import com.landevia.todo.sync.SyncEventRecorder
import com.landevia.todo.sync.SyncManager
import com.landevia.todo.utils.SyncClientIdUtil

/** 写入专注流水与流水关联会话记录，并触发一次节流同步。 */
internal suspend fun LockActivity.saveSessionRecord(
    appDatabase: AppDatabase,
    lockSessionEntity: LockSessionEntity,
    skipLockDownRecord: Boolean,
    resolvedEndTimeMs: Long,
    actualDurationMinutes: Int,
    sourceType: String
) {
    try {
        appDatabase.lockSessionDao().insert(lockSessionEntity)
        if (!skipLockDownRecord) {
            val record = LockDownRecordEntity(
                startAt = focusStartTimeMs,
                endAt = resolvedEndTimeMs,
                duration = actualDurationMinutes,
                unlockCount = 0,
                source = sourceType
            )
            val recordId = appDatabase.lockdownRecordDao().insert(record)
            val syncClientId = SyncClientIdUtil.buildSyncClientId(
                applicationContext,
                recordId,
                focusStartTimeMs
            )
            // The row id exists only after the insert, so the sync client id needs this second
            // write; copy keeps every other field of the record.
            appDatabase.lockdownRecordDao().update(record.copy(id = recordId.toInt(), syncClientId = syncClientId))

            // Any source containing "schedule" is reported as fixed_lock; every other source is
            // reported as focus.
            val recordType = if (sourceType.contains("schedule")) "fixed_lock" else "focus"
            val payloadJson = """{"recordType":"$recordType","startAt":$focusStartTimeMs,"endAt":$resolvedEndTimeMs,"durationMinutes":$actualDurationMinutes}"""
            SyncEventRecorder.record(
                appDatabase,
                eventType = "focus_recorded",
                category = "focus",
                entityClientId = syncClientId.toString(),
                payloadJson = payloadJson
            )
        }
        // Scheduled even when the lockdown record and sync event were skipped.
        SyncManager.scheduleDebouncedSync()
    } catch (e: Exception) {
        Log.e("LockDebug", "[finishFocus] insert session failed", e)
    }
}
