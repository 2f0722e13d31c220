package com.landevia.todo.sync

import android.content.Context
import androidx.room.withTransaction
import com.landevia.todo.api.FocusRecordDownloadItem
import com.landevia.todo.api.HabitDownloadItem
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.api.StudyRoomTodayStatsUpload
import com.landevia.todo.api.SyncDownloadResponse
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.model.LockDownRecordEntity
import com.landevia.todo.model.LockSessionEntity
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import syncstatus.SyncResult
import syncstatus.SyncState

object SyncManager {

    private val syncing = AtomicBoolean(false)
    private val rerunRequested = AtomicBoolean(false)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var appContext: Context? = null
    private val syncStatus = MutableStateFlow(SyncState.IDLE)
    private val lastSyncCount = AtomicLong(0)

    private var debounceJob: Job? = null
    private var autoSyncJob: Job? = null
    private var syncVersion: Int = 0
    @Volatile private var pendingStudyRoomMinutes: Int? = null
    @Volatile private var pendingStudyRoomSessions: Int? = null
    @Volatile private var study_roomStats: StudyRoomTodayStatsUpload? = null

    suspend fun triggerSync() = runSync(force = false)

    private fun toHabitEntity(item: HabitDownloadItem): HabitEntity {
        return HabitEntity(
            name = item.name,
            iconId = item.iconId ?: "check",
            colorHex = item.colorHex ?: "#2E8B57",
            frequency = item.frequency ?: "daily",
            weeklyTarget = item.weeklyTarget ?: 7,
            repeatDays = item.repeatDays ?: "",
            cycleLength = item.cycleLength ?: 0,
            cycleConfig = item.cycleConfig,
            startDate = item.startDate ?: 0L,
            endDate = item.endDate ?: 0L,
            timeWindowStart = item.timeWindowStart,
            timeWindowEnd = item.timeWindowEnd,
            habitType = item.habitType ?: "simple",
            targetValue = item.targetValue ?: 1,
            unit = item.unit,
            increment = item.increment ?: 1,
            motivation = item.motivation ?: "坚持就是胜利！",
            reminderTimes = item.reminderTimes ?: "[]",
            createdAt = item.createdAt,
            updatedAt = item.updatedAt ?: 0L,
            // Only positive ids are real server ids
            serverId = item.id.takeIf { it > 0 }?.toString(),
            clientId = item.clientId,
        )
    }

    private suspend fun mergeDownload(
        database: AppDatabase,
        response: SyncDownloadResponse,
        pendingDeletionIds: Set<Long>,
    ) {
        // All upserts share one transaction, so a failure partway leaves the habit table as it was
        // before the download.
        database.withTransaction {
            for (item in response.habits.orEmpty()) {
                // Habits queued for local deletion are skipped so a download cannot bring them
                // back before the deletion reaches the server.
                if (item.id in pendingDeletionIds) continue
                database.habitDao().upsert(toHabitEntity(item))
            }
        }
    }

    // Returns true when a new record was inserted, false when an existing one was kept or updated.
    private suspend fun mergeDownloadFocusRecord(
        database: AppDatabase,
        item: FocusRecordDownloadItem,
        source: String,
        lockType: Int,
    ): Boolean {
        val presetName = item.presetName?.takeIf { it.isNotBlank() }
        // A record is matched by client id first and falls back to an exact start and end time
        // match, so a record created on another device with the same times is treated as the same
        // record.
        val existing = item.clientId?.let { database.lockDownRecordDao().getByClientId(it) }
            ?: database.lockDownRecordDao().getByTimeRange(item.startAt, item.endAt)
        if (existing == null) {
            database.lockDownRecordDao().insert(
                LockDownRecordEntity(
                    startAt = item.startAt,
                    endAt = item.endAt,
                    lockType = lockType,
                    status = 0,
                    source = source,
                    serverId = item.id.toString(),
                    clientId = item.clientId,
                    presetName = presetName,
                )
            )
            return true
        }
        var updated = existing
        // An existing server id is never overwritten; only a positive incoming id fills an empty
        // one.
        if (existing.serverId == null && item.id > 0L) {
            updated = existing.copy(serverId = item.id.toString())
        }
        // A local preset name is kept unless it is blank, so the download only fills gaps.
        if (updated.presetName.isNullOrBlank() && presetName != null) {
            updated = updated.copy(presetName = presetName)
        }
        // Data class equality skips the write when neither field changed.
        if (updated != existing) {
            database.lockDownRecordDao().update(updated)
        }
        return false
    }

    /**
     * Failures are ignored; user info is only refreshed on a successful response carrying data.
     */
    private suspend fun refreshUserInfo(context: Context) {
        try {
            val response = RetrofitClient.getUserApi().getCurrentUser()
            if (response.isSuccess) {
                val data = response.data
                if (data != null) {
                    AuthManager.getInstance(context).updateFromUserInfo(data)
                }
            }
        } catch (_: Exception) {}
    }

    fun recordLastSyncAt(syncedAt: Long) {
        // Does nothing until a context has been set.
        appContext?.getSharedPreferences("landevia_sync", Context.MODE_PRIVATE)
            ?.edit()?.putLong("last_sync_at", syncedAt)?.apply()
    }

    fun recordSyncResult(success: Boolean, error: String?) {
        // A null error is stored as an empty string, so readers cannot tell a null from an empty
        // message.
        appContext?.getSharedPreferences("landevia_sync", Context.MODE_PRIVATE)
            ?.edit()
            ?.putBoolean("last_sync_success", success)
            ?.putString("last_sync_error", error ?: "")
            ?.apply()
    }

    private fun LockSessionEntity?.sessionSummary(): Pair<Int?, String?> {
        if (this == null) return null to null
        // Ids of zero or below and blank names are reported as null.
        val presetId = focusPresetId?.takeIf { it > 0 }
        val presetName = focusPresetName?.takeIf { it.isNotBlank() }
        return presetId to presetName
    }

    // Returns (clientIds, serverIds) of the pending deletions for the given entity type.
    private suspend fun AppDatabase.splitDeletions(
        entityType: String,
    ): Pair<List<Long>, List<Long>> {
        val pendingIds = pendingDeletionDao().getPendingIds(entityType)
        // Deletions without a server id appear only in the client id list, so the two lists can
        // differ in length.
        val serverIds = pendingIds.mapNotNull { it.serverId }
        val clientIds = pendingIds.map { it.clientId }
        return clientIds to serverIds
    }

    private fun checkEventIdsWithServer() {
        scope.launch {
            runSync(force = false)
        }
    }

    private fun clearLastSyncAt() {
        val prefs = appContext?.getSharedPreferences("landevia_sync", Context.MODE_PRIVATE)
        prefs?.edit()?.remove("last_sync_at")?.apply()
    }

    suspend fun hasPendingSync(): Boolean {
        return withContext(Dispatchers.IO) {
            val context = appContext ?: return@withContext false
            val db = AppDatabase.getInstance(context)
            val habitPending = db.habitDao().getSoftDeletedHabits().isNotEmpty()
            val focusPendingIds = db.sessionDao().getSoftDeletedSessions().map { it.id }.toSet()
            val restPendingIds = db.checkInDao().getSoftDeletedCheckIns().map { it.id }.toSet()
            // A check-in counts as pending only when neither its focus session nor its rest
            // session is soft-deleted; one tied to a deleted session waits for that deletion.
            val checkInPending = db.checkInDao().getUnsyncedCheckIns().any { it.focusSessionId !in focusPendingIds && it.restSessionId !in restPendingIds }
            habitPending || checkInPending
        }
    }

    suspend fun refreshUserInfoOnly() {
        withContext(Dispatchers.IO) {
            val context = appContext ?: return@withContext
            refreshUserInfo(context)
        }
    }

    fun scheduleDebouncedSync() {
        // Each call cancels the previous wait, so a burst of calls yields a single sync 2 seconds
        // after the last one.
        debounceJob?.cancel()
        debounceJob = scope.launch {
            delay(2_000L)
            runSync(force = false)
        }
    }

    fun triggerSyncAsync() {
        scope.launch {
            runSync(force = false)
        }
        appContext?.let { context ->
            scope.launch {
                refreshUserInfo(context)
            }
        }
    }

    fun triggerSyncAfterDelete() {
        scope.launch {
            try {
                // Cancellation during the delay or sync is swallowed so the launched coroutine
                // ends quietly.
                delay(500)
                runSync(force = false)
            } catch (_: CancellationException) {
            }
        }
    }

    suspend fun triggerSyncWithResult(): SyncResult {
        // Without a context or a login no sync runs, and all counts are reported as zero with no
        // changes.
        val context = appContext ?: return SyncResult(0, 0, 0, false)
        if (!AuthManager.getInstance(context).isLoggedIn()) return SyncResult(0, 0, 0, false)
        // Only one caller holds the lock; a caller that loses the race returns an empty result at
        // once and only marks that another run is wanted.
        if (!syncing.compareAndSet(false, true)) {
            rerunRequested.set(true)
            return SyncResult(0, 0, 0, false)
        }
        syncStatus.value = SyncState.SYNCING
        try {
            return withContext(Dispatchers.IO) {
                val db = AppDatabase.getInstance(context)
                val habitCountBefore = db.habitDao().getAllHabits().size
                val sessionCountBefore = db.sessionDao().getAllSessions().size
                val eventCountBefore = db.eventDao().getAllEvents().size
                runSync(force = true)
                val habitCountAfter = db.habitDao().getAllHabits().size
                val sessionCountAfter = db.sessionDao().getAllSessions().size
                val eventCountAfter = db.eventDao().getAllEvents().size
                // Changes are detected by row counts alone, so an upsert that edits existing rows
                // without adding or removing any reports no change.
                val hasChanges = habitCountAfter != habitCountBefore || sessionCountAfter != sessionCountBefore || eventCountAfter != eventCountBefore
                SyncResult(habitCountAfter, sessionCountAfter, eventCountAfter, hasChanges)
            }
        } finally {
            // A request that arrived while this sync was running is replayed once
            val hadQueuedRun = rerunRequested.getAndSet(false)
            syncing.set(false)
            if (hadQueuedRun) {
                scope.launch {
                    triggerSyncWithResult()
                }
            }
        }
    }
}
