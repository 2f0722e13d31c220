/*
 * Runs sync between the app's Room database and the shared StandInServer through SyncManager. It
 * covers a round trip after a reinstall, a deletion, and a failure that is retried when the
 * network returns. Each test starts from an empty database file while signed out, then logs in
 * through LoginActivity and waits for the sync after login to write last_sync_at. Sync state is
 * then read from the landevia_sync preferences and from the per-kind record lists the server keeps
 * for the user. tearDown clears failSync because the server object is shared across tests.
 */
package com.landevia.todo

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.HabitCheckInRecordEntity
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.model.PendingDeletionEntity
import com.landevia.todo.model.ScheduleEntity
import com.landevia.todo.model.TodoInstance
import com.landevia.todo.model.TodoSeries
import com.landevia.todo.sync.SyncManager
import kotlinx.coroutines.runBlocking
import network.NetworkState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import stubs.StandInServer

/** LandeViaApplication runs as the app: it hands SyncManager its context and registers the network callback. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val server = StandInServer.shared
    private val app: Application = RuntimeEnvironment.getApplication()
    private val auth get() = AuthManager.getInstance(app)
    private val phone = "139" + (10_000_000..99_999_999).random()
    private val syncPrefs get() = app.getSharedPreferences("landevia_sync", Context.MODE_PRIVATE)
    /**
     * Midnight at the start of today in the system zone, as epoch millis, so the instance and the
     * check-in fall on today.
     */
    private val today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Before
    fun setUp() {
        freshDatabase()
        runBlocking { auth.clearAuth() }
        server.addUser(phone, "secret1")
    }

    @After
    fun tearDown() { server.failSync = false }

    /**
     * Closing before deleting the file lets the next db() call open a new database on an empty
     * file, as after a fresh install.
     */
    private fun freshDatabase() {
        com.landevia.todo.AppTestSupport.closeDatabase()
        app.deleteDatabase("landevia_todo.db")
    }

    private fun db() = AppDatabase.getInstance(app)

    private fun waitFor(what: String, cond: () -> Boolean) = com.landevia.todo.AppTestSupport.waitFor(what, cond = cond)

    /** Logs in through LoginActivity, which syncs afterwards; waits for that sync. */
    private fun login() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.binding.cbTermsLogin.isChecked = true
        activity.binding.etPhone.setText(phone); activity.binding.etPassword.setText("secret1")
        activity.binding.btnLogin.performClick()
        waitFor("login") { activity.isFinishing }
        waitFor("sync after login") { syncPrefs.getLong("last_sync_at", 0L) > 0 }
    }

    /**
     * Copies this user's stored records of one kind while holding the server's monitor, so the
     * test reads a snapshot; an unknown kind gives an empty list.
     */
    private fun stored(kind: String) = synchronized(server) { server.users.getValue(phone).sync[kind].orEmpty().toList() }

    @Test
    fun todoAndCheckInComeBackOnFreshInstallAfterLogin() {
        login()
        runBlocking {
            val seriesId = db().todoSeriesDao().insert(TodoSeries(title = "买牛奶"))
            db().todoInstanceDao().insert(TodoInstance(seriesId = seriesId, date = today, snapshotTitle = "买牛奶"))
            val habitId = db().habitDao().insert(HabitEntity(name = "读书"))
            db().habitCheckInDao().insertRecord(HabitCheckInRecordEntity(habitId = habitId.toInt(), checkInDate = today))
        }
        SyncManager.scheduleDebouncedSync()
        waitFor("upload") { stored("habitCheckIns").isNotEmpty() && stored("todoInstances").isNotEmpty() }

        // Wiping the database and the session mimics a reinstall; the sync after the second login
        // must pull everything back from the server.
        freshDatabase()
        runBlocking { auth.clearAuth() }
        login()
        runBlocking {
            // single() also fails if the download brought back duplicates.
            val series = db().todoSeriesDao().getAll().single()
            assertEquals("买牛奶", series.title)
            assertEquals(today, db().todoInstanceDao().getInstancesForSeries(series.id).single().date)
            val habit = db().habitDao().getAllHabits().single()
            assertEquals("读书", habit.name)
            assertEquals(habit.id, db().habitCheckInDao().getRecordByHabitAndDate(habit.id, today)?.habitId)
        }
    }

    @Test
    fun deletedScheduleSyncsAsDeletion() {
        login()
        runBlocking { db().scheduleDao().insertSchedule(ScheduleEntity(startTime = "08:00", endTime = "09:00", mode = 0)) }
        SyncManager.triggerSyncAsync()
        // The wait treats a non-null serverId on the local row as the sign that the upload
        // finished.
        waitFor("schedule uploaded") { runBlocking { db().scheduleDao().getAllSchedules().single().serverId != null } }
        assertEquals(1, stored("schedules").size)
        // As ScheduleFragment.deleteSchedule does.
        runBlocking {
            val e = db().scheduleDao().getAllSchedules().single()
            // Keys the pending deletion on syncClientId, falling back to the local id, and carries
            // the serverId as a Long when it parses; the pending row is written before the
            // schedule row is deleted.
            db().pendingDeletionDao().insertPendingDeletion(PendingDeletionEntity(e.syncClientId ?: e.id, "lock_schedule", e.serverId?.toLongOrNull()))
            db().scheduleDao().deleteSchedule(e)
        }
        SyncManager.triggerSyncAfterDelete()
        waitFor("deletion on the server") { stored("schedules").isEmpty() }
        // The local pending row must also be cleared, not just the server's copy.
        waitFor("pending deletion done") { runBlocking { db().pendingDeletionDao().countPendingDeletions() == 0 } }
    }

    @Test
    fun failedSyncIsRecordedAndRetriedWhenTheNetworkReturns() {
        login()
        // With failSync set the server refuses sync, so this sync must record a failure, keep an
        // error text and leave the new series pending.
        server.failSync = true
        runBlocking { db().todoSeriesDao().insert(TodoSeries(title = "写报告")) }
        SyncManager.scheduleDebouncedSync()
        waitFor("failure recorded") { !syncPrefs.getBoolean("last_sync_success", true) }
        assertTrue(syncPrefs.getString("last_sync_error", "")!!.isNotEmpty())
        assertTrue(runBlocking { SyncManager.hasPendingSync() })

        server.failSync = false
        // NetworkState registers once per process and this JVM outlives each test's app: register again, as a new process would.
        NetworkState.appContext = null
        NetworkState.init(app)
        // The network goes and comes back.
        val network = ShadowNetwork.newInstance(1)
        // Each registered callback gets onLost and then onAvailable; the registration just above
        // puts NetworkState's callback among them, and its onAvailable is what should start the
        // retry.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onLost(network); it.onAvailable(network) }
        waitFor("retry") { stored("todoSeries").any { it["title"] == "写报告" } }
        waitFor("success recorded") { syncPrefs.getBoolean("last_sync_success", false) }
    }
}
