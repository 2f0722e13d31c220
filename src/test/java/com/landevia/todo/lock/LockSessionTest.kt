/*
 * Drives LockActivity through whole sessions. It covers a home preset that ends by itself, early
 * unlocks charged to a StandInServer.shared account, a schedule whose two alarms open and release
 * the lock, the app list shown during a lock, the sound picker, and the delay card once
 * entertainment time is spent. Most tests go through startPresetFocus, so the intent carries the
 * preset the home fragment actually loaded. Time moves with the main looper's idleFor, while
 * focusStartTimeMs is shifted back by hand to match. The shared usedSeconds and the database are
 * reset after each test.
 */
package com.landevia.todo.lock

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.AppTestSupport
import com.landevia.todo.HomeFragment
import com.landevia.todo.LockActivity
import com.landevia.todo.R
import com.landevia.todo.dialog.LockSoundSelectDialog
import androidx.navigation.fragment.NavHostFragment
import com.landevia.todo.api.PhoneLoginRequest
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.AppRestrictionEntity
import com.landevia.todo.model.FocusPresetEntity
import com.landevia.todo.model.ScheduleEntity
import com.landevia.todo.utils.AlarmScheduler
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import session.EntertainmentSessionState
import stubs.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LockSessionTest {
    companion object {
        /** The lock screen calls the server in every test, so the app is pointed at the stand-in first. */
        @BeforeClass @JvmStatic
        fun pointAppAtStandIn() {
            StandInServer.shared
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use calls getInstance again rather than holding one database object.
     */
    private val db get() = AppDatabase.getInstance(app)
    private val looper get() = shadowOf(Looper.getMainLooper())

    @After
    fun close() {
        EntertainmentSessionState.usedSeconds = 0
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    /**
     * Saves the mode number in focus_mode_prefs under current_mode; commit writes it
     * synchronously.
     */
    private fun setMode(mode: Int) = app.getSharedPreferences("focus_mode_prefs", Context.MODE_PRIVATE).edit().putInt("current_mode", mode).commit()

    /** The pinned preset from the home tab, started as HomeClickListener's preset card does. */
    private fun startPresetFocus(minutes: Int, mode: Int = 0): LockActivity {
        // Inserted before the main activity starts, so the home tab finds the pinned preset when
        // it loads.
        runBlocking { db.focusPresetDao().insert(FocusPresetEntity(name = "Read", focusDuration = minutes, loopCount = 1, restInterval = 5, restPermissionWhitelist = false, showOnHome = true)) }
        val main = AppTestSupport.startMainActivity()
        val tabHost = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!
        val home = (tabHost.childFragmentManager.findFragmentById(R.id.tab_content_nav_host) as NavHostFragment)
            .childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // Without this wait the intent would carry a null preset.
        AppTestSupport.idleUntil { home.focusPreset != null }
        // The mode is written after home has loaded but before the lock is built, so it is in
        // place when the lock is created.
        setMode(mode)
        val intent = Intent(main, LockActivity::class.java).putExtra("extra_focus_preset", home.focusPreset)
        return Robolectric.buildActivity(LockActivity::class.java, intent).setup().get()
    }

    /**
     * Every focus record: the range from 0 to Long.MAX_VALUE overlaps any start and end.
     */
    private fun focusRecords() = runBlocking { db.lockdownRecordDao().findOverlapping(0, Long.MAX_VALUE) }

    @Test
    fun presetFocusEndsByItselfAndLeavesAFocusRecord() {
        val lock = startPresetFocus(2)
        // 2 minutes × 60000 ms = 120000 ms.
        assertEquals(120_000L, lock.totalMs)
        lock.focusStartTimeMs -= 120_000 // the app's own classes read the real wall clock, which idleFor does not move
        // One second past the session, so the callbacks due at its end have run.
        looper.idleFor(Duration.ofSeconds(121))
        assertTrue(lock.isFinishing)
        // The session row is written after finishing, so the test polls up to 5 seconds before
        // reading it.
        AppTestSupport.idleUntil(5000) { runBlocking { db.lockSessionDao().getAllSessions() }.isNotEmpty() }
        val session = runBlocking { db.lockSessionDao().getAllSessions() }.single()
        assertEquals("Read", session.focusPresetName)
        assertEquals(2, session.actualDurationMinutes)
        assertTrue(session.isCompleted)
        AppTestSupport.idleUntil(5000) { focusRecords().isNotEmpty() }
        assertEquals(listOf(2), focusRecords().map { it.duration })
    }

    /**
     * Walks the early unlock: press the button, confirm the new dialog, then wait out a countdown
     * dialog whose confirm button starts disabled and is usable after 31 seconds of looper time.
     */
    private fun unlockEarly(lock: LockActivity) {
        val before = ShadowDialog.getLatestDialog()
        lock.binding.btnEarlyUnlock.performClick()
        // Compared against the dialog seen before the click, so an earlier dialog still returned
        // by getLatestDialog is not taken for the new one.
        AppTestSupport.idleUntil(8000) { ShadowDialog.getLatestDialog().let { it !== before && it is AlertDialog && it.isShowing } }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
        val countdown = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(countdown.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        looper.idleFor(Duration.ofSeconds(31))
        countdown.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppTestSupport.idleUntil(8000) { lock.isFinishing }
    }

    @Test
    fun earlyUnlockSpendsTheFreeCardFirstThenPoints() {
        val server = StandInServer.shared
        val phone = "139" + (10_000_000..99_999_999).random()
        val user = server.addUser(phone, "secret1")
        // 100 points are granted so that an unlock can be charged once the free card is gone.
        server.addPoints(user, 100, "GRANT")
        val auth = AuthManager.getInstance(app)
        AppTestSupport.signIn(phone)
        // The active network is given the internet capability, so the app sees a connection while
        // unlocks are charged.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val first = startPresetFocus(25, 1)
        looper.idleFor(Duration.ofMinutes(3))
        // Three minutes pass both on the looper and on the start time the activity measures from.
        first.focusStartTimeMs -= 180_000
        unlockEarly(first)
        // The first unlock spent the free card: its count drops to 0 and the 100 points are
        // untouched.
        assertEquals(0, user.unlockFree)
        assertEquals(100, user.points)

        // The second lock is built without any intent extras, unlike the first.
        val second = Robolectric.buildActivity(LockActivity::class.java).setup().get()
        looper.idleFor(Duration.ofMinutes(2))
        second.focusStartTimeMs -= 120_000
        unlockEarly(second)
        // With no free card left, this unlock costs 20 points: 100 - 20 = 80.
        assertEquals(80, user.points)
        AppTestSupport.idleUntil(5000) { focusRecords().size == 2 }
        // Each record counts one unlock, and the durations 3 and 2 match the 180000 ms and 120000
        // ms shifts.
        assertEquals(listOf(1, 1), focusRecords().map { it.unlockCount })
        assertEquals(setOf(3, 2), focusRecords().map { it.duration }.toSet())
    }

    @Test
    fun scheduleAlarmOpensTheLockAndItsEndReleasesIt() {
        AppTestSupport.startMainActivity()
        // The start is one minute from now and the end 30 minutes later, both as HH:mm, e.g. 14:07
        // and 14:37.
        val cal = java.util.Calendar.getInstance().apply { add(java.util.Calendar.MINUTE, 1) }
        val start = "%02d:%02d".format(cal.get(java.util.Calendar.HOUR_OF_DAY), cal.get(java.util.Calendar.MINUTE))
        cal.add(java.util.Calendar.MINUTE, 30)
        val end = "%02d:%02d".format(cal.get(java.util.Calendar.HOUR_OF_DAY), cal.get(java.util.Calendar.MINUTE))
        runBlocking { db.scheduleDao().insertSchedule(ScheduleEntity(startTime = start, endTime = end, mode = 1)) }
        AlarmScheduler.scheduleAlarms(app)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        AppTestSupport.idleUntil(5000) { alarms.scheduledAlarms.size == 2 }
        val (startAlarm, endAlarm) = alarms.scheduledAlarms.sortedBy { it.triggerAtTime }

        // Firing the start alarm's PendingIntent must start LockActivity; the lock is then built
        // from that same intent.
        startAlarm.operation!!.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(LockActivity::class.java.name, opened.component!!.className)
        val lock = Robolectric.buildActivity(LockActivity::class.java, opened).setup().get()
        assertTrue(lock.isScheduledSession)
        // The lock's end time must equal the end alarm's trigger time.
        assertEquals(endAlarm.triggerAtTime, lock.scheduleEndTimeMs)

        endAlarm.operation!!.send()
        looper.idle()
        assertTrue(lock.isFinishing)
    }

    @Test
    fun whitelistedAppLaunchedFromTheLockStaysAndAnotherIsPulledBack() {
        listOf("org.books", "org.games").forEach { pkg ->
            val c = ComponentName(pkg, "$pkg.Main")
            shadowOf(app.packageManager).addActivityIfNotPresent(c)
            shadowOf(app.packageManager).addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // Only Books gets a row, with listType 0.
        runBlocking { db.appRestrictionDao().insertOrUpdate(AppRestrictionEntity(packageName = "org.books", appName = "Books", listType = 0)) }
        val lock = startPresetFocus(25, 1)
        AppTestSupport.idleUntil(5000) { lock.appListAdapter.currentList.isNotEmpty() }
        assertEquals(listOf("org.books"), lock.appListAdapter.currentList.map { it.packageName })
        val rv: RecyclerView = lock.binding.rvApps
        // Measuring and laying out creates the view holder that is clicked next.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("org.books", shadowOf(lock).nextStartedActivity.`package`)
        // As on a device: Books is resumed and the lock's process keeps only its foreground service.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName, 1, null)
            .apply { importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE }))
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        usage.addEvent("org.books", System.currentTimeMillis() - 2000, UsageEvents.Event.ACTIVITY_RESUMED)
        looper.idleFor(Duration.ofSeconds(2))
        // Books was resumed 2 seconds ago and lastBringToFrontMs stays 0, so the lock did not pull
        // itself forward.
        assertEquals(0L, lock.lastBringToFrontMs)
        usage.addEvent("org.games", System.currentTimeMillis() - 1, UsageEvents.Event.ACTIVITY_RESUMED)
        looper.idleFor(Duration.ofSeconds(1))
        // A resume of Games makes the lock record a bring-to-front time.
        assertTrue(lock.lastBringToFrontMs > 0)
    }

    @Test
    fun soundButtonListsTheFreeTracksWhenLoggedOutAndKeepsTheChoice() {
        // Signed out, so only the free tracks can load.
        runBlocking { AuthManager.getInstance(app).clearAuth() }
        val lock = startPresetFocus(25, 1)
        lock.binding.btnSoundExpand.performClick()
        val dialog = ShadowDialog.getLatestDialog() as LockSoundSelectDialog
        val rv = dialog.findViewById<RecyclerView>(R.id.rv_music_list)!!
        AppTestSupport.idleUntil(3000) { rv.adapter?.itemCount == 3 } // the server's list needs a login
        val adapter = rv.adapter!!
        // A fresh view holder of view type 0 is bound to position 1 and clicked, without laying
        // out the list; the choice lands in lockPrefs and the dialog closes.
        adapter.createViewHolder(rv, 0).also { adapter.bindViewHolder(it, 1) }.itemView.performClick()
        assertEquals("free_valley_sunset", lock.lockPrefs.getString("lock_background_music_key", null))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun spentQuotaOffersTheDelayCardWhichAddsFifteenMinutes() {
        val phone = "137" + (10_000_000..99_999_999).random()
        val user = StandInServer.shared.addUser(phone, "secret1")
        val auth = AuthManager.getInstance(app)
        AppTestSupport.signIn(phone)
        runBlocking { db.appRestrictionDao().insertOrUpdate(AppRestrictionEntity(packageName = "org.games", appName = "Games", listType = 1)) }
        // A 10-minute shared limit, which the next lines use up in full.
        app.getSharedPreferences("app_restriction_prefs", Context.MODE_PRIVATE).edit().putInt("blacklist_shared_limit", 10).commit()
        val lock = startPresetFocus(25, 2)
        EntertainmentSessionState.usedSeconds = 10 * 60
        // The lock fills blockedPackages with the listType 1 app after it starts.
        AppTestSupport.idleUntil(3000) { lock.blockedPackages.isNotEmpty() }
        lock.binding.btnGamepad.performClick()
        AppTestSupport.idleUntil(3000) { lock.isDelayDialogShowing }
        val coolDown = ShadowDialog.getLatestDialog() as AlertDialog
        // The confirm button stays disabled through the cool-down; 16 seconds of looper time
        // enable it.
        assertFalse(coolDown.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        looper.idleFor(Duration.ofSeconds(16))
        coolDown.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Polls until the free delay card is spent and the dialog has closed.
        AppTestSupport.idleUntil(8000) { user.delayFree == 0 && !lock.isDelayDialogOpen }
        assertEquals(0, user.delayFree)
        // The card adds 15 minutes by lowering usedSeconds by 900: 600 - 900 = -300.
        assertEquals(10 * 60 - 15 * 60, EntertainmentSessionState.usedSeconds)
    }
}
