package com.landevia.todo.sync

import android.content.Context
import androidx.room.withTransaction
import com.landevia.todo.api.FocusRecordDownloadItem
import com.landevia.todo.api.HabitDownloadItem
import com.landevia.todo.api.ApiException
import com.landevia.todo.api.EventUploadItem
import com.landevia.todo.api.FocusConfigUploadItem
import com.landevia.todo.api.FocusPresetUploadItem
import com.landevia.todo.api.FocusRecordUploadItem
import com.landevia.todo.api.ScheduleUploadItem
import com.landevia.todo.api.HabitCheckInUploadItem
import com.landevia.todo.api.HabitUploadItem
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.api.SyncUploadRequest
import com.landevia.todo.api.TodoInstanceUploadItem
import com.landevia.todo.api.TodoSeriesUploadItem
import com.landevia.todo.api.StudyRoomTodayStatsUpload
import com.landevia.todo.api.SyncDownloadResponse
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.FocusPresetEntity
import com.landevia.todo.model.HabitCheckInRecordEntity
import com.landevia.todo.model.ScheduleEntity
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.model.TodoInstance
import com.landevia.todo.model.TodoSeries
import com.landevia.todo.studyroom.StudyRoomFocusUploadCoordinator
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

    /**
     * True while a run holds the sync lock; only compareAndSet from false acquires it, so two
     * callers cannot both enter the upload.
     */
    private val syncing = AtomicBoolean(false)
    /**
     * Set by any caller turned away while syncing is true; the lock holder reads and clears it
     * when it finishes, so any number of turned-away calls collapse into one replay.
     */
    private val rerunRequested = AtomicBoolean(false)
    /**
     * Background work runs here on the IO dispatcher; the SupervisorJob keeps one failed child
     * from cancelling the other launched jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Until this is set, every sync entry point returns early or does nothing.
     */
    var appContext: Context? = null
    private val syncStatus = MutableStateFlow(SyncState.IDLE)
    internal val lastSyncTime = AtomicLong(0)

    /**
     * Replaced on each scheduleDebouncedSync call after cancelling the previous job, so only the
     * latest pending debounced run survives.
     */
    private var debounceJob: Job? = null
    /**
     * Holds the 30 s fallback retry; runSync launches a new one only when no earlier one is still
     * active.
     */
    private var autoSyncJob: Job? = null
    private var syncVersion: Int = 0
    @Volatile private var pendingStudyRoomMinutes: Int? = null
    @Volatile private var pendingStudyRoomSessions: Int? = null
    /**
     * Sent unchanged as studyRoomTodayStats in every upload request while set.
     */
    @Volatile var studyRoomStats: StudyRoomTodayStatsUpload? = null

    /**
     * Runs a non-forced sync and returns false when it was skipped (no context, logged out, or
     * another run in progress) or failed.
     */
    suspend fun triggerSync(showNotification: Boolean = false) = runSync(force = false)

    /**
     * Uploads the local rows that changed since the last sync, then merges the download. Only one
     * run at a time: a run asked for meanwhile is replayed once; force means the caller holds the lock.
     */
    private suspend fun runSync(force: Boolean): Boolean {
        // force = true skips the lock step entirely, so callers passing it must already hold
        // syncing; the non-forced branch below does exactly that through recursion.
        val context = appContext ?: return false
        if (!AuthManager.getInstance(context).isLoggedIn()) return false
        if (!force) {
            // Example: run A takes the lock, call B arrives, sets rerunRequested and returns
            // false; when A's finally clears syncing it sees the flag and launches one delayed
            // replay.
            if (!syncing.compareAndSet(false, true)) {
                rerunRequested.set(true)
                return false
            }
            try {
                return runSync(force = true)
            } finally {
                // The lock is released before the replay is launched, so the replay can acquire it
                // itself.
                syncing.set(false)
                if (rerunRequested.getAndSet(false)) scope.launch { retrySyncAfter500ms() }
            }
        }
        syncStatus.value = SyncState.SYNCING
        return try {
            withContext(Dispatchers.IO) { uploadAndMerge(context, AppDatabase.getInstance(context)) }
            recordSyncResult(true, null)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            recordSyncResult(false, e.message ?: e.toString())
            // One retry 30 s later; a failing retry does not queue another.
            if (autoSyncJob?.isActive != true) autoSyncJob = scope.launch { fallbackRetrySyncAfter30s() }
            false
        } finally {
            // Reset in finally so the state returns to IDLE on success, failure and cancellation
            // alike.
            syncStatus.value = SyncState.IDLE
        }
    }

    /**
     * Builds the request from local state, throws ApiException when the server reply is not a
     * success, and only then applies the reply; any exception is handled by runSync.
     */
    private suspend fun uploadAndMerge(context: Context, db: AppDatabase) {
        StudyRoomFocusUploadCoordinator.computeAndPersistForSync(context)
        // A stored value of 0 means never synced; it is sent as null (takeIf > 0) so the server
        // treats the upload as a first sync.
        val lastSyncAt = context.getSharedPreferences("landevia_sync", Context.MODE_PRIVATE).getLong("last_sync_at", 0L)
        val now = System.currentTimeMillis()
        val habits = db.habitDao().getPendingSyncHabits()
        val habitsById = db.habitDao().getAllHabits().associateBy { it.id }
        // Check-ins are read from 10 s before the last sync time, floored at 0, with a second
        // bound 30 days back (30 × 86_400_000 = 2_592_000_000 ms).
        val checkIns = db.habitCheckInDao().getRecordsUpdatedSince((lastSyncAt - 10_000).coerceAtLeast(0), now - 30L * 86_400_000)
        val series = db.todoSeriesDao().getPendingSync()
        val seriesById = db.todoSeriesDao().getAll().associateBy { it.id }
        val instances = db.todoInstanceDao().getPendingSyncInstances()
        val events = db.localEventDao().getUnsyncedEvents(0)
        val deletedHabits = db.habitDao().getSoftDeletedHabits()
        // The queue is captured before the network call, so after success only the entries
        // actually sent are removed; entries queued while the request is in flight stay for the
        // next run.
        val queuedDeletions = db.pendingDeletionDao().getAll()
        val (habitDelIds, habitDelServerIds) = db.splitDeletions("habit")
        val (seriesDelIds, seriesDelServerIds) = db.splitDeletions("todo_series")
        val (instanceDelIds, instanceDelServerIds) = db.splitDeletions("todo_instance")
        val (presetDelIds, presetDelServerIds) = db.splitDeletions("focus_preset")
        val (scheduleDelIds, scheduleDelServerIds) = db.splitDeletions("lock_schedule")
        // Only unsynced focus records from the last 30 days are uploaded.
        val records = db.lockdownRecordDao().findUnsyncedFrom(now - 30L * 86_400_000)
        val presets = db.focusPresetDao().getAllPresets()
        val schedules = db.scheduleDao().getAllSchedules()
        // The last focus settings, as LockActivity keeps them.
        val fc = context.getSharedPreferences("focus_config", Context.MODE_PRIVATE)
        // Items prefer syncClientId over the local row id as their client id; the reply's clientId
        // is matched back against that same key when merging.
        val request = SyncUploadRequest(
            lastSyncAt = lastSyncAt.takeIf { it > 0 },
            habits = habits.map { h ->
                HabitUploadItem(h.syncClientId ?: h.id.toLong(), h.serverId?.toLongOrNull(), h.name, h.iconId, h.colorHex, h.frequency, h.weeklyTarget,
                    h.repeatDays, h.timeWindowStart, h.timeWindowEnd, h.habitType, h.targetValue, h.unit, h.increment, h.startDate, h.endDate,
                    h.cycleLength, h.cycleConfig, h.motivation, h.reminderTimes, h.createdAt, h.updatedAt, h.currentStreak, h.totalCheckIns.toLong())
            },
            habitCheckIns = checkIns.mapNotNull { c ->
                val h = habitsById[c.habitId] ?: return@mapNotNull null
                // Check-ins whose habit is missing locally are dropped; the habit's client and
                // server ids are sent so the server can link them.
                HabitCheckInUploadItem(c.syncClientId ?: c.id.toLong(), h.syncClientId ?: h.id.toLong(), h.serverId?.toLongOrNull(), c.checkInDate, c.checkInValue, c.createdAt)
            },
            todoSeries = series.filter { it.deletedAt == null }.map { t ->
                TodoSeriesUploadItem(t.syncClientId ?: t.id, t.serverId?.toLongOrNull(), t.title, t.important, t.urgent, t.repeatDays,
                    t.repeatStartDate, t.repeatEndDate, t.createdAt, t.updatedAt)
            },
            todoInstances = instances.mapNotNull { i ->
                val t = seriesById[i.seriesId] ?: return@mapNotNull null
                // Instances whose series is not found locally are dropped; each carries its
                // series' client and server ids.
                TodoInstanceUploadItem(i.syncClientId ?: i.id, i.serverId?.toLongOrNull(), t.syncClientId ?: t.id, t.serverId?.toLongOrNull(), i.date,
                    i.isCompleted, i.snapshotTitle, i.snapshotImportant, i.snapshotUrgent, i.createdAt, i.updatedAt)
            },
            deletedHabitIds = habitDelIds + deletedHabits.map { it.syncClientId ?: it.id.toLong() },
            deletedHabitServerIds = habitDelServerIds + deletedHabits.mapNotNull { it.serverId?.toLongOrNull() },
            deletedTodoSeriesIds = seriesDelIds + series.filter { it.deletedAt != null }.map { it.syncClientId ?: it.id },
            deletedTodoSeriesServerIds = seriesDelServerIds + series.filter { it.deletedAt != null }.mapNotNull { it.serverId?.toLongOrNull() },
            deletedTodoInstanceIds = instanceDelIds,
            deletedTodoInstanceServerIds = instanceDelServerIds,
            events = events.map { EventUploadItem(it.id, it.type, it.entityType, it.entityId, it.entityServerId, it.payload, it.createdAt) },
            studyRoomTodayStats = studyRoomStats,
            focusRecords = records.map { f ->
                val (presetId, presetName) = db.lockSessionDao().findBySessionTimes(f.startAt, f.endAt).sessionSummary()
                // The server id is sent as null; the record type comes from
                // recordTypeBySource(source), and the preset name falls back to the record's
                // snapshot when the matching lock session has none.
                FocusRecordUploadItem(f.syncClientId ?: f.id.toLong(), null, recordTypeBySource(f.source), f.source, f.startAt, f.endAt, f.duration,
                    f.startAt, presetId, presetName ?: f.presetNameSnapshot)
            },
            focusPresets = presets.map { p ->
                FocusPresetUploadItem(p.syncClientId ?: p.id.toLong(), p.serverId?.toLongOrNull(), p.name, p.focusDuration, p.loopCount, p.restInterval,
                    p.restPermissionWhitelist, p.sortOrder, p.showOnHome, p.createdAt)
            },
            deletedFocusPresetIds = presetDelIds,
            deletedFocusPresetServerIds = presetDelServerIds,
            schedules = schedules.map { c ->
                ScheduleUploadItem(c.syncClientId ?: c.id, c.serverId?.toLongOrNull(), c.startTime, c.endTime, c.mode, c.isEnabled, c.repeatDays, c.sortOrder, c.createdAt)
            },
            deletedScheduleIds = scheduleDelIds,
            deletedScheduleServerIds = scheduleDelServerIds,
            focusConfig = if (!fc.contains("focus_duration")) null else FocusConfigUploadItem(fc.getInt("focus_duration", 25), fc.getInt("loop_count", 1),
                fc.getInt("rest_interval", 5), fc.getBoolean("rest_permission_whitelist", false), null),
        )
        // Everything above only reads local state; no local row changes until this call returns a
        // successful reply.
        val response = RetrofitClient.syncApi.sync(request)
        val data = response.data
        // A missing body counts as failure too, so the steps below never run on a partial reply.
        if (!response.isSuccess || data == null) throw ApiException(response.code, response.message ?: "sync failed")
        // The upload reached the server: local deletions and events are done.
        db.localEventDao().setSyncStatus(events.map { it.id }, 1)
        queuedDeletions.forEach { db.pendingDeletionDao().deleteByClientId(it.clientId) }
        // Soft-deleted habits and series are removed for good here, after the server has received
        // their deletion ids.
        deletedHabits.forEach { db.habitDao().delete(it) }
        series.filter { it.deletedAt != null }.forEach { db.todoSeriesDao().delete(it) }
        // Habits are merged before check-ins, because mergeTodosAndCheckIns looks up each
        // downloaded check-in's habit by server id and skips it when not found.
        mergeDownload(db, data, habitDelServerIds.toSet(), habits.associateBy { it.syncClientId ?: it.id.toLong() })
        mergeTodosAndCheckIns(db, data, series.associateBy { it.syncClientId ?: it.id }, instances.associateBy { it.syncClientId ?: it.id },
            checkIns.associateBy { it.syncClientId ?: it.id.toLong() })
        // Keyed the same way as the upload (syncClientId, else row id), so the reply's clientId
        // finds the record this run sent.
        val uploadedRecords = records.associateBy { it.syncClientId ?: it.id.toLong() }
        for (item in data.focusRecords.orEmpty()) {
            // A record this device just uploaded gets its server id; others are merged as downloads.
            val mine = item.clientId?.let { uploadedRecords[it] }
            // Own records only get the server id and client id written back; their other local
            // fields are kept.
            if (mine != null) db.lockdownRecordDao().update(mine.copy(serverId = item.id.toString(), syncClientId = item.clientId))
            else mergeDownloadFocusRecord(db, item, item.source ?: item.recordType, 0)
        }
        // Maps are keyed by the client id each preset or schedule was uploaded with, so new server
        // rows can be paired with the local rows that produced them.
        mergePresetsAndSchedules(db, data, presets.associateBy { it.syncClientId ?: it.id.toLong() }, schedules.associateBy { it.syncClientId ?: it.id })
        // The server's focus config is written only when the device has no focus_duration yet, so
        // existing local settings are never overwritten; missing fields default to 25, 1, 5 and
        // false.
        data.focusConfig?.takeIf { !fc.contains("focus_duration") }?.let { c ->
            fc.edit().putInt("focus_duration", c.focusDuration ?: 25).putInt("loop_count", c.loopCount ?: 1).putInt("rest_interval", c.restInterval ?: 5)
                .putBoolean("rest_permission_whitelist", c.restPermissionWhitelist ?: false).apply()
        }
        // Falls back to now, taken before the upload started, when the server sends no sync time.
        recordLastSyncAt(data.lastSyncAt ?: now)
    }

    /**
     * Upserts downloaded presets and schedules, then deletes the rows the server lists as deleted
     * by server id.
     */
    private suspend fun mergePresetsAndSchedules(
        db: AppDatabase,
        data: SyncDownloadResponse,
        presets: Map<Long, FocusPresetEntity>,
        schedules: Map<Long, ScheduleEntity>,
    ) {
        val presetDao = db.focusPresetDao()
        for (item in data.focusPresets.orEmpty()) {
            // Matches by server id first, then by the client id this run uploaded; an unmatched
            // item is inserted with id 0.
            val old = presetDao.getByServerId(item.id?.toString()) ?: item.clientId?.let { presets[it] }
            // Missing fields take fixed defaults, e.g. focus duration 25 and loop count 1; the
            // existing row's local id is kept so the update replaces it in place.
            val e = FocusPresetEntity(old?.id ?: 0, item.name ?: "", item.focusDuration ?: 25, item.loopCount ?: 1, item.restInterval ?: 0,
                item.restPermissionWhitelist ?: false, item.createdAt ?: System.currentTimeMillis(), item.sortOrder ?: 0, item.showOnHome ?: false,
                item.id?.toString(), item.clientId)
            if (old == null) presetDao.insert(e) else presetDao.update(e)
        }
        for (id in data.deletedFocusPresetServerIds.orEmpty()) presetDao.getByServerId(id.toString())?.let { presetDao.delete(it) }
        val scheduleDao = db.scheduleDao()
        for (item in data.schedules.orEmpty()) {
            val old = scheduleDao.getScheduleByServerId(item.id?.toString()) ?: item.clientId?.let { schedules[it] }
            // Missing schedule fields default to 00:00 times, mode 0, enabled, and all seven
            // repeat days.
            val e = ScheduleEntity(old?.id ?: 0, item.startTime ?: "00:00", item.endTime ?: "00:00", item.mode ?: 0, item.isEnabled ?: true,
                item.repeatDays ?: "1,2,3,4,5,6,7", item.sortOrder ?: 0, item.createdAt ?: System.currentTimeMillis(), item.id?.toString(), item.clientId)
            if (old == null) scheduleDao.insertSchedule(e) else scheduleDao.updateSchedule(e)
        }
        for (id in data.deletedScheduleServerIds.orEmpty()) scheduleDao.getScheduleByServerId(id.toString())?.let { scheduleDao.deleteSchedule(it) }
    }

    private suspend fun mergeTodosAndCheckIns(
        db: AppDatabase,
        data: SyncDownloadResponse,
        series: Map<Long, TodoSeries>,
        instances: Map<Long, TodoInstance>,
        checkIns: Map<Long, HabitCheckInRecordEntity>,
    ) {
        val seriesDao = db.todoSeriesDao()
        for (item in data.todoSeries.orEmpty()) {
            // Lookup order is server id, then the row uploaded in this run, then any local row
            // with that sync client id.
            val old = seriesDao.getByServerId(item.id.toString()) ?: item.clientId?.let { series[it] ?: seriesDao.getBySyncClientId(it) }
            // A series the server marks deleted removes the local match and is not re-inserted.
            if (item.deletedAt != null) { old?.let { seriesDao.delete(it) }; continue }
            val e = TodoSeries(old?.id ?: 0, item.title, item.important ?: false, item.urgent ?: false, item.repeatDays ?: "", item.repeatStartDate ?: 0,
                item.repeatEndDate ?: 0, item.createdAt, item.updatedAt, 0, item.updatedAt, item.id.toString(), item.clientId)
            if (old == null) seriesDao.insert(e) else seriesDao.update(e)
        }
        for (id in data.deletedTodoSeriesServerIds.orEmpty()) seriesDao.getByServerId(id.toString())?.let { seriesDao.delete(it) }
        val instanceDao = db.todoInstanceDao()
        for (item in data.todoInstances.orEmpty()) {
            // An instance whose series has no local row with that server id is skipped.
            val s = seriesDao.getByServerId(item.seriesId.toString()) ?: continue
            val old = instanceDao.getInstanceByServerId(item.id.toString()) ?: item.clientId?.let { instances[it] ?: instanceDao.getInstanceByClientId(it) }
            val e = TodoInstance(old?.id ?: 0, s.id, item.date, item.isCompleted ?: false, item.createdAt, item.snapshotTitle, item.snapshotImportant,
                item.snapshotUrgent, 0, System.currentTimeMillis(), item.id.toString(), item.clientId)
            if (old == null) instanceDao.insert(e) else instanceDao.update(e)
        }
        for (id in data.deletedTodoInstanceServerIds.orEmpty()) instanceDao.getInstanceByServerId(id.toString())?.let { instanceDao.delete(it) }
        for (id in data.deletedHabitServerIds.orEmpty()) db.habitDao().getHabitByServerId(id.toString())?.let { db.habitDao().delete(it) }
        val checkInDao = db.habitCheckInDao()
        for (item in data.habitCheckIns.orEmpty()) {
            val habit = db.habitDao().getHabitByServerId(item.habitId.toString()) ?: continue
            // After the id lookups, a check-in for the same habit and date is reused, so a
            // download for a day already checked in updates that row instead of adding a second
            // one.
            val old = checkInDao.getRecordByServerId(item.id.toString()) ?: item.clientId?.let { checkIns[it] ?: checkInDao.getRecordBySyncClientId(it) }
                ?: checkInDao.getRecordByHabitAndDate(habit.id, item.checkInDate)
            // A missing check-in value counts as 1, and the habit name snapshot falls back to the
            // local habit's name.
            val e = HabitCheckInRecordEntity(old?.id ?: 0, habit.id, item.checkInDate, item.checkInValue ?: 1, item.createdAt, item.id.toString(),
                item.clientId, item.habitNameSnapshot ?: habit.name)
            if (old == null) checkInDao.insertRecord(e) else checkInDao.updateRecord(e)
        }
    }

    /**
     * Converts a downloaded habit into an entity with defaults for missing fields and sync status
     * 0; the local id and counters are set later by mergeDownload.
     */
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
            syncClientId = item.clientId,
            syncStatus = 0,
        )
    }

    /**
     * Runs all habit upserts in one Room transaction, so the habit table is updated as a whole or
     * not at all.
     */
    private suspend fun mergeDownload(
        database: AppDatabase,
        response: SyncDownloadResponse,
        pendingDeletionIds: Set<Long>,
        uploaded: Map<Long, HabitEntity>,
    ) {
        database.withTransaction {
            for (item in response.habits.orEmpty()) {
                // Habits this run just asked the server to delete are skipped, so an older server
                // copy does not bring them back.
                if (item.id in pendingDeletionIds) continue
                val e = toHabitEntity(item)
                val old = database.habitDao().getHabitByServerId(e.serverId) ?: item.clientId?.let { uploaded[it] ?: database.habitDao().getHabitBySyncClientId(it) }
                // The downloaded definition replaces the row, but the local id and progress fields
                // (streaks, total check-ins, last check-in date, current value) are copied from
                // the existing row.
                database.habitDao().upsert(old?.let { e.copy(id = it.id, currentStreak = it.currentStreak, bestStreak = it.bestStreak, totalCheckIns = it.totalCheckIns, lastCheckInDate = it.lastCheckInDate, currentValue = it.currentValue) } ?: e)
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
        // Matches by client id, else by a record with exactly the same start and end among those
        // overlapping the range; partial overlaps are not treated as the same record.
        val existing = item.clientId?.let { database.lockdownRecordDao().findBySyncClientId(it) }
            ?: database.lockdownRecordDao().findOverlapping(item.startAt, item.endAt).firstOrNull { it.startAt == item.startAt && it.endAt == item.endAt }
        if (existing == null) {
            database.lockdownRecordDao().insert(
                LockDownRecordEntity(
                    startAt = item.startAt,
                    endAt = item.endAt,
                    duration = item.durationMinutes ?: ((item.endAt - item.startAt) / 60_000L).toInt(),
                    unlockCount = 0,
                    source = source,
                    serverId = item.id.toString(),
                    syncClientId = item.clientId,
                    presetNameSnapshot = presetName,
                )
            )
            return true
        }
        var updated = existing
        // An existing record only gains a server id when it has none and the downloaded id is
        // positive.
        if (existing.serverId == null && item.id > 0L) {
            updated = existing.copy(serverId = item.id.toString())
        }
        if (updated.presetNameSnapshot.isNullOrBlank() && presetName != null) {
            updated = updated.copy(presetNameSnapshot = presetName)
        }
        // The row is written only when a field actually changed.
        if (updated != existing) {
            database.lockdownRecordDao().update(updated)
        }
        return false
    }

    /**
     * Failures are swallowed so a user-info refresh never affects the sync result or the caller.
     */
    private suspend fun refreshUserInfo(context: Context) {
        try {
            val response = RetrofitClient.userApi.getCurrentUser()
            if (response.isSuccess) {
                val data = response.data
                if (data != null) {
                    AuthManager.getInstance(context).updateFromUserInfo(data)
                }
            }
        } catch (_: Exception) {}
    }

    /**
     * The stored time becomes the lastSyncAt of the next upload and the lower bound for its
     * check-in query.
     */
    fun recordLastSyncAt(syncedAt: Long) {
        appContext?.getSharedPreferences("landevia_sync", Context.MODE_PRIVATE)
            ?.edit()?.putLong("last_sync_at", syncedAt)?.apply()
    }

    /**
     * An empty string is stored on success, so the error key always holds the latest run's
     * message.
     */
    fun recordSyncResult(success: Boolean, error: String?) {
        appContext?.getSharedPreferences("landevia_sync", Context.MODE_PRIVATE)
            ?.edit()
            ?.putBoolean("last_sync_success", success)
            ?.putString("last_sync_error", error ?: "")
            ?.apply()
    }

    /**
     * A non-positive preset id or a blank name is returned as null, so the caller falls back to
     * the record's own snapshot name.
     */
    private fun LockSessionEntity?.sessionSummary(): Pair<Int?, String?> {
        if (this == null) return null to null
        val presetId = focusPresetId?.takeIf { it > 0 }
        val presetName = focusPresetName?.takeIf { it.isNotBlank() }
        return presetId to presetName
    }

    // Returns (clientIds, serverIds) of the pending deletions for the given entity type.
    private suspend fun AppDatabase.splitDeletions(
        entityType: String,
    ): Pair<List<Long>, List<Long>> {
        // Deletions without a server id still show up in the client id list, so the two lists can
        // differ in length.
        val pendingIds = pendingDeletionDao().getAll().filter { it.entityType == entityType }
        val serverIds = pendingIds.mapNotNull { it.serverId }
        val clientIds = pendingIds.map { it.clientId }
        return clientIds to serverIds
    }

    fun checkEventIdsWithServer() {
        scope.launch {
            com.landevia.todo.sync.checkEventIdsWithServer()
        }
    }

    /**
     * With the key gone, the next upload sends lastSyncAt as null and reads check-ins from time 0.
     */
    fun clearLastSyncAt() {
        val prefs = appContext?.getSharedPreferences("landevia_sync", Context.MODE_PRIVATE)
        prefs?.edit()?.remove("last_sync_at")?.apply()
    }

    // The fuller check of every table lives in app/todo/sync/HasPendingSync.kt.
    suspend fun hasPendingSync(): Boolean = com.landevia.todo.sync.hasPendingSync()

    suspend fun refreshUserInfoOnly() {
        withContext(Dispatchers.IO) {
            val context = appContext ?: return@withContext
            refreshUserInfo(context)
        }
    }

    /**
     * Calling this repeatedly cancels the pending job each time, so a burst of calls ends in a
     * single run.
     */
    fun scheduleDebouncedSync() {
        debounceJob?.cancel()
        debounceJob = scope.launch { scheduleDebouncedSyncBody() }
    }

    fun syncOnStartup() = triggerSyncAsync()

    /**
     * The sync and the user-info refresh are separate children of the scope, so one failing does
     * not cancel the other.
     */
    fun triggerSyncAsync() {
        scope.launch { triggerSyncAsyncBody() }
        appContext?.let { context ->
            scope.launch {
                refreshUserInfo(context)
            }
        }
    }

    /**
     * The 500 ms wait runs before the lock attempt; if the job is cancelled during the wait, the
     * cancellation is ignored and no sync starts.
     */
    fun triggerSyncAfterDelete() {
        scope.launch {
            try {
                delay(500)
                runSync(force = false)
            } catch (_: CancellationException) {
            }
        }
    }

    /**
     * Like runSync but returns row counts after the run; every early exit returns zero counts with
     * success false.
     */
    suspend fun triggerSyncWithResult(): SyncResult {
        val context = appContext ?: return SyncResult(0, 0, 0, false)
        if (!AuthManager.getInstance(context).isLoggedIn()) return SyncResult(0, 0, 0, false)
        // Holds the lock itself and then calls runSync with force = true, which skips locking.
        if (!syncing.compareAndSet(false, true)) {
            rerunRequested.set(true)
            return SyncResult(0, 0, 0, false)
        }
        syncStatus.value = SyncState.SYNCING
        try {
            return withContext(Dispatchers.IO) {
                val db = AppDatabase.getInstance(context)
                val success = runSync(force = true)
                // Counts are read even when the sync failed, so they show the local state either
                // way.
                val habitCountAfter = db.habitDao().getAllHabits().size
                val sessionCountAfter = db.lockdownRecordDao().rows.long("SELECT COUNT(*) FROM lockdown_records").toInt()
                val eventCountAfter = db.todoSeriesDao().getAll().size
                SyncResult(habitCountAfter, sessionCountAfter, eventCountAfter, success)
            }
        } finally {
            // A request that arrived while this sync was running is replayed once
            val hadQueuedRun = rerunRequested.getAndSet(false)
            // The replay flag is read before the lock is released, so a queued request is replayed
            // through this same method.
            syncing.set(false)
            if (hadQueuedRun) {
                scope.launch {
                    triggerSyncWithResult()
                }
            }
        }
    }
}
