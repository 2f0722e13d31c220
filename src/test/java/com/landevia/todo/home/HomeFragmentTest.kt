/*
 * Robolectric tests of the home tab. The first attaches a lone HomeFragment to a bare activity and
 * checks which saved focus preset it pins. The second starts the whole main activity with a
 * signed-in user and walks every home entry, then the preset card, the statistics editor and the
 * login card. Both seed the database through AppDatabase.getInstance before the fragment exists,
 * and server calls go to StandInServer.shared.
 */
package com.landevia.todo.home

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.landevia.todo.HomeFragment
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.FocusPresetEntity
import kotlinx.coroutines.runBlocking
import androidx.navigation.fragment.NavHostFragment
import com.landevia.todo.AppTestSupport
import com.landevia.todo.R
import com.landevia.todo.api.PhoneLoginRequest
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.dialog.StatisticsEditDialog
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import stubs.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    companion object {
        /** The home tab calls the server, so the app is pointed at the stand-in first. */
        @BeforeClass @JvmStatic
        fun pointAppAtStandIn() {
            StandInServer.shared
        }
    }

    @After
    fun close() {
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    @Test
    fun showsThePresetPinnedOnHome() {
        val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
        runBlocking {
            // "Read" is saved first and without the showOnHome argument, so the assertions below
            // show that the pinned flag picks the preset, not insertion order.
            db.focusPresetDao().insert(FocusPresetEntity(name = "Read", focusDuration = 25, loopCount = 1, restInterval = 5, restPermissionWhitelist = false))
            db.focusPresetDao().insert(FocusPresetEntity(name = "Deep work", focusDuration = 50, loopCount = 1, restInterval = 5, restPermissionWhitelist = false, showOnHome = true))
        }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = HomeFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Each round runs queued main-thread work, then waits 50 ms for the fragment's background
        // read to post its result.
        repeat(3) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals("Deep work", fragment.binding.presetName.text.toString())
        assertEquals(50, fragment.focusPreset?.focusDuration)
    }

    @Test
    fun homeEntriesOpenTheirScreensAndTheLoginCardShowsTheSignedInUser() {
        val app = RuntimeEnvironment.getApplication()
        // The phone is 138 plus eight random digits, e.g. 13812345678, so each run registers a new
        // user; the card then shows a fixed prefix plus the last four digits, 5678 here.
        val phone = "138" + (10_000_000..99_999_999).random()
        StandInServer.shared.addUser(phone, "secret1")
        val auth = AuthManager.getInstance(app)
        AppTestSupport.signIn(phone)
        runBlocking { AppDatabase.getInstance(app).focusPresetDao().insert(FocusPresetEntity(name = "Read", focusDuration = 25, loopCount = 1, restInterval = 5, restPermissionWhitelist = false, showOnHome = true)) }
        val activity = AppTestSupport.startMainActivity()
        val nav = AppTestSupport.tabNavController(activity)
        // The HomeFragment sits three hosts deep: the main nav host's primary fragment holds the
        // tab host, whose child manager holds it; single() fails on none or two.
        val home = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!
            .childFragmentManager.findFragmentById(R.id.tab_content_nav_host)!!.childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val b = home.binding
        // The card shows the signed-in user without being tapped.
        AppTestSupport.waitFor("the user's name") { b.loginCard.username.text.toString() == "用户" + phone.takeLast(4) }
        // focusPresetEntry and presetMore both lead to the preset list; each entry is backed out
        // of so the next click starts from nav_home.
        for ((entry, dest) in listOf(b.modeEntry to R.id.nav_mode_selection, b.scheduleEntry to R.id.nav_schedule,
                b.focusPresetEntry to R.id.nav_focus_preset, b.presetMore to R.id.nav_focus_preset)) {
            entry.performClick()
            AppTestSupport.idleUntil(300)
            assertEquals(dest, nav.currentDestination!!.id)
            // System back leaves the screen opened inside the tab.
            activity.onBackPressedDispatcher.onBackPressed()
            AppTestSupport.idleUntil(300)
            assertEquals(R.id.nav_home, nav.currentDestination!!.id)
        }
        val b2 = home.binding // the view was made again on coming back
        // The recreated view reloads the pinned preset, and the card has nothing to start until it
        // is set.
        AppTestSupport.idleUntil { home.focusPreset != null }
        b2.presetCard.performClick()
        // The card starts an activity instead of navigating in the tab, so the preset is read back
        // as a parcelable extra from the next started intent.
        assertEquals("Read", shadowOf(activity).nextStartedActivity.getParcelableExtra("extra_focus_preset", FocusPresetEntity::class.java)!!.name)
        b2.statisticsEdit.performClick()
        AppTestSupport.idleUntil(300)
        assertTrue(home.parentFragmentManager.findFragmentByTag("StatisticsEditDialog") is StatisticsEditDialog)

        b2.loginCard.card.performClick()
        AppTestSupport.idleUntil(300)
        assertEquals("用户" + phone.takeLast(4), b2.loginCard.username.text.toString())
        Thread { runBlocking { auth.clearAuth() } }.start() // off the main thread, which the app's coroutines need
        // Polls until clearing auth has switched the card to the signed-out label.
        AppTestSupport.waitFor("signed out") { b2.loginCard.username.text.toString() == "未登录" }
    }
}
