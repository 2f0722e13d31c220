/*
 * Checks AppDatabase and its DAOs directly under Robolectric. It covers creation on a fresh
 * install at schema version 43, migration from a version 1 file, and the queries of each DAO
 * group. The database comes lazily from getInstance and is closed through AppTestSupport after
 * every test, so the next test opens it anew. Each DAO test inserts a few rows with chosen values.
 * It then checks that filters, bounds, ordering, upserts and counters return exactly the expected
 * rows or numbers.
 */
package com.landevia.todo.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import com.landevia.todo.model.*
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * lazy delays opening until a test first uses db; the migration test needs this because it
     * writes the old file before that.
     */
    private val db by lazy { AppDatabase.getInstance(context) }

    @After
    fun close() {
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    @Test
    fun opensFromFreshInstall() = runBlocking {
        assertSame(db, AppDatabase.getInstance(context))
        assertEquals(43, db.openHelper.writableDatabase.version)
        assertEquals(0, db.habitDao().countPendingSync())
    }

    @Test
    fun migratesAnOldDatabaseToTheCurrentSchema() = runBlocking {
        // The app's start opens the database in the background; let it finish, then begin from an
        // old file instead.
        Thread.sleep(500)
        // Calls the @After method directly to release the instance before its file is replaced.
        close()
        context.deleteDatabase("landevia_todo.db")
        // Builds a bare version 1 file whose habits table has only id and name; its one row must
        // survive every migration.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("landevia_todo.db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE habits (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL)")
            it.execSQL("INSERT INTO habits (name) VALUES ('old')")
            it.version = 1
        }
        // The first DAO call opens the lazy db and migrates it to 43, and it must still return the
        // old row.
        assertEquals(listOf("old"), db.habitDao().getAllHabits().map { it.name })
        assertEquals(43, db.openHelper.writableDatabase.version)
    }

    @Test
    fun todoSeriesAndInstances() = runBlocking {
        val series = db.todoSeriesDao()
        val id = series.insert(TodoSeries(title = "Read", serverId = "s1", syncClientId = 7))
        assertEquals(id, series.getByServerId("s1")!!.id)
        assertEquals(id, series.getBySyncClientId(7)!!.id)
        assertNull(series.getByServerId(null))
        val instances = db.todoInstanceDao()
        listOf(100L, 200L, 300L).forEach { instances.insert(TodoInstance(seriesId = id, date = it, serverId = "i$it", syncClientId = it)) }
        // Dates 100, 200 and 300 with bounds 100 and 300 return only 100 and 200, so the upper
        // bound is excluded.
        assertEquals(listOf(100L, 200L), instances.getInstancesBetween(100, 300).map { it.instanceDate })
        val first = instances.getInstanceByClientId(100)!!
        instances.update(first.copy(isCompleted = true))
        assertTrue(instances.getInstanceByServerId("i100")!!.isCompleted)
        // After one of the three instances is completed, the summary for 100 to 300, with 250 as
        // the third argument, must be TaskSummary(3, 1, 1).
        assertEquals(app.todo.dao.TaskSummary(3, 1, 1), instances.getTaskStatistics(100, 300, 250))
        instances.delete(first)
        // With the instance at 100 deleted, the earliest remaining date is 200.
        assertEquals(200L, instances.getFirstDateForSeries(id))
        assertEquals(2, instances.countPendingSync())
        instances.deleteBySeriesId(id)
        assertTrue(instances.getInstancesForSeries(id).isEmpty())
    }

    @Test
    fun habitsAndCheckIns() = runBlocking {
        val habits = db.habitDao()
        val id = habits.insert(HabitEntity(name = "Run", serverId = "h1")).toInt()
        // deletedAt 5 marks this habit as soft-deleted: getAllHabits leaves it out, while
        // getSoftDeletedHabits returns it.
        habits.insert(HabitEntity(name = "Gone", deletedAt = 5))
        habits.upsert(habits.getHabitById(id)!!.copy(name = "Run 5k"))
        assertEquals(listOf("Run 5k"), habits.getAllHabits().map { it.name })
        assertEquals(1, habits.getSoftDeletedHabits().size)
        // A second habit with serverId h1 replaces Run 5k rather than adding a row, so the server
        // id is unique among habits.
        habits.insert(HabitEntity(name = "Same server id", serverId = "h1"))
        assertEquals(listOf("Same server id"), habits.getAllHabits().map { it.name })
        val checkIns = db.habitCheckInDao()
        checkIns.insertRecord(HabitCheckInRecordEntity(habitId = id, checkInDate = 10, createdAt = 1, serverId = "c1"))
        checkIns.insertRecord(HabitCheckInRecordEntity(habitId = id, checkInDate = 20, createdAt = 2))
        // Both range ends are inclusive, so 10 and 20 are both returned.
        assertEquals(listOf(10L, 20L), checkIns.getRecordsInRange(id, 10, 20).map { it.checkInDate })
        assertTrue(checkIns.existsByHabitAndCreatedAt(id, 2))
        assertEquals(listOf(20L), checkIns.getRecordsUpdatedSince(5, 0).map { it.checkInDate })
    }

    @Test
    fun focusRecordsAndSessions() = runBlocking {
        val records = db.lockdownRecordDao()
        records.insert(LockDownRecordEntity(startAt = 0, endAt = 10, duration = 10, unlockCount = 0, source = "focus"))
        records.insert(LockDownRecordEntity(startAt = 10, endAt = 20, duration = 10, unlockCount = 0, source = "schedule", serverId = "r2"))
        // The focus record ends at 10, where the query starts, and does not count; the schedule
        // record from 10 to 20 does.
        assertEquals(listOf("schedule"), records.findOverlapping(10, 15).map { it.source })
        assertEquals(listOf("focus"), records.findOverlappingInSources(0, 20, listOf("focus")).map { it.source })
        // Only the focus record, which has no serverId, counts as unsynced.
        assertEquals(1, records.countUnsyncedSince(0))
        val sessions = db.lockSessionDao()
        val sid = sessions.insert(LockSessionEntity(startTime = 1, endTime = 5)).toInt()
        sessions.updatePausedMinutes(sid, 3)
        // The second call adds to the first: 3 plus 2 gives the 5 checked below.
        sessions.updatePausedMinutes(sid, 2)
        sessions.finishSession(sid, 9, 8, true)
        // finishSession moved the end time to 9, so the session is found by 1 and 9.
        val s = sessions.findBySessionTimes(1, 9)!!
        assertEquals(5, s.totalPausedMinutes)
        assertTrue(s.isCompleted)
        sessions.deleteOlderThan(10)
        assertNull(sessions.getById(sid))
    }

    @Test
    fun schedulesAndPresets() = runBlocking {
        val schedules = db.scheduleDao()
        schedules.insertSchedule(ScheduleEntity(startTime = "22:00", endTime = "07:00", mode = 1, sortOrder = 2))
        schedules.insertSchedule(ScheduleEntity(startTime = "12:00", endTime = "13:00", mode = 1, sortOrder = 1, isEnabled = false))
        assertEquals(listOf("12:00", "22:00"), schedules.getAllSchedules().map { it.startTime })
        assertEquals(listOf("22:00"), schedules.getEnabledSchedules().map { it.startTime })
        val presets = db.focusPresetDao()
        val a = presets.insert(FocusPresetEntity(name = "A", focusDuration = 25, loopCount = 1, restInterval = 5, restPermissionWhitelist = false, showOnHome = true)).toInt()
        val b = presets.insert(FocusPresetEntity(name = "B", focusDuration = 50, loopCount = 2, restInterval = 10, restPermissionWhitelist = true)).toInt()
        presets.clearShowOnHome()
        presets.setShowOnHome(b)
        assertEquals(listOf(b), presets.getAllPresets().filter { it.showOnHome }.map { it.id })
        assertFalse(presets.getById(a)!!.showOnHome)
    }

    @Test
    fun appRestrictionsAndUsageStats() = runBlocking {
        val restrictions = db.appRestrictionDao()
        listOf("a", "b", "c").forEach { restrictions.insertOrUpdate(AppRestrictionEntity(packageName = it, appName = it, listType = 1)) }
        restrictions.insertOrUpdate(AppRestrictionEntity(packageName = "a", appName = "a", listType = 2))
        // Only the list-1 rows of a and b are removed, leaving c in list 1 and a in list 2.
        restrictions.deletePackages(1, listOf("a", "b"))
        assertEquals(listOf("c" to 1, "a" to 2), restrictions.getAllRestrictionsSync().map { it.packageName to it.listType }.sortedBy { it.second })
        val usage = db.appUsageStatsDao()
        usage.insert(AppUsageStatsEntity(packageName = "a", date = "2024-01-01", usageTimeMs = 10))
        usage.insert(AppUsageStatsEntity(packageName = "b", date = "2024-01-01", usageTimeMs = 20))
        usage.addUsage("a", "2024-01-01", 15, 1)
        assertEquals(listOf("a", "b"), usage.getUsageStatsByDate("2024-01-01").map { it.packageName })
        // A cutoff of the next day removes that day's rows.
        usage.deleteBefore("2024-01-02")
        assertNull(usage.getUsageStatsByPackageAndDate("a", "2024-01-01"))
    }

    @Test
    fun pointsAndCards() = runBlocking {
        val points = db.userPointsDao()
        // ensureRow, then plus 30 and minus 10, gives 20; the second ensureRow must leave the
        // existing row as it is, or the total would be -10.
        points.ensureRow(1)
        points.addPoints(30, 2)
        points.ensureRow(3)
        points.deductPoints(10, 4)
        assertEquals(20, points.get()!!.totalPoints)
        val events = db.pointEventDao()
        events.insert(PointEventEntity(eventType = "habit", points = 5, date = 10, sourceId = 1))
        events.insert(PointEventEntity(eventType = "focus", points = 7, date = 20, sourceId = 2))
        // Only the event at date 10 falls within 0 to 15, so the total is 5.
        assertEquals(5, events.getTotalPoints(0, 15))
        val cards = db.userCardDao()
        val used = cards.insert(UserCardEntity(0, 1, 0, 10, 15, false, false, null, null, null, 1)).toInt()
        cards.insert(UserCardEntity(0, 1, 0, 10, 15, false, false, 50, null, null, 2))
        cards.insert(UserCardEntity(0, 1, 0, 10, 15, false, false, 500, null, null, 3))
        // With the first card marked used, only the card created at 3 comes back as usable for
        // 100.
        cards.markUsed(used, 60, 9)
        assertEquals(listOf(3L), cards.getUsableCards(100).map { it.createdAt })
    }

    @Test
    fun pendingDeletionsChallengesAndLocalEvents() = runBlocking {
        val deletions = db.pendingDeletionDao()
        deletions.insertPendingDeletion(PendingDeletionEntity(1, "habit", null))
        deletions.insertPendingDeletion(PendingDeletionEntity(2, "todo", 5))
        assertEquals(listOf(1L), deletions.getPendingIds("habit"))
        assertEquals(2, deletions.countPendingDeletions())
        val challenges = db.challengeSeasonDao()
        challenges.upsertSeasons(listOf(ChallengeSeasonEntity(1, "WARMUP_7", "1", "t", 0, 1, "ONGOING", null, description = null, syncedAt = 1)))
        challenges.upsertRegistration(ChallengeRegistrationEntity(3, 9, 1, 0, null, "ONGOING", syncedAt = 100))
        // A check-in for registration 404, which does not exist, must make the insert throw, while
        // the one for registration 3 is stored.
        assertThrows(Exception::class.java) {
            runBlocking { challenges.upsertCheckins(listOf(ChallengeCheckinEntity(1, 404, 9, 1, 0, 40, "NORMAL", 0, 0, syncedAt = 100))) }
        }
        challenges.upsertCheckins(listOf(ChallengeCheckinEntity(1, 3, 9, 1, 0, 40, "NORMAL", 0, 0, syncedAt = 100)))
        // A cutoff of 50 removes the season synced at 1 and keeps the check-in synced at 100.
        challenges.cleanupBefore(50)
        assertTrue(challenges.getSeasons().isEmpty())
        assertEquals(1, challenges.getCheckins(3).size)
        val events = db.localEventDao()
        events.insert(LocalEventEntity("e1", "create", "habit", "1", null, null, 10, 0))
        events.insert(LocalEventEntity("e2", "update", "habit", "1", null, null, 20, 1))
        events.insert(LocalEventEntity("e3", "update", "habit", "1", null, null, 5, 1))
        // e3 is left out; it differs from e2 only by its lower time value, 5 against 20.
        assertEquals(listOf("e1", "e2"), events.findIdsToSync(0, 1, 15).sorted())
        events.setSyncStatus(listOf("e1"), 1)
        // Marking e1 as 1 leaves no event with status 0.
        assertEquals(0, events.countPendingSyncStatus(0))
    }
}
