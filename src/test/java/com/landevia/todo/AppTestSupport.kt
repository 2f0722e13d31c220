package com.landevia.todo

import android.content.Context
import kotlinx.coroutines.async
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.landevia.todo.database.AppDatabase
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps of the tests that go through the app's start. */
object AppTestSupport {

    /** Runs the main looper, giving background work (DataStore, Room, HTTP) time to post back. */
    fun idleUntil(millis: Long = 3000, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /** Like [idleUntil], but fails the test when [cond] does not hold in time. */
    fun waitFor(what: String, millis: Long = 20_000, cond: () -> Boolean) {
        idleUntil(millis, cond)
        check(cond()) { "timed out waiting for $what" }
    }

    /** Signs [phone] in off the main thread while the main looper runs: the app's own coroutines on it must not wait on a blocked test. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    fun signIn(phone: String, password: String = "secret1") {
        val done = kotlinx.coroutines.GlobalScope.async(kotlinx.coroutines.Dispatchers.IO) {
            val auth = com.landevia.todo.auth.AuthManager.getInstance(RuntimeEnvironment.getApplication())
            auth.clearAuth()
            auth.saveAuth(com.landevia.todo.api.RetrofitClient.authApi.loginByPhone(com.landevia.todo.api.PhoneLoginRequest(phone, password, "device-1")).data!!)
        }
        waitFor("sign-in") { done.isCompleted }
        kotlinx.coroutines.runBlocking { done.await() }
    }

    /** Stores a focus record of [minutes] starting at [startAt], as a finished session writes it. */
    fun seedFocus(startAt: Long, minutes: Int, source: String = "open", unlockCount: Int = 0, name: String? = null) {
        kotlinx.coroutines.runBlocking {
            AppDatabase.getInstance(RuntimeEnvironment.getApplication()).lockdownRecordDao().insert(com.landevia.todo.model.LockDownRecordEntity(
                startAt = startAt, endAt = startAt + minutes * 60_000L, duration = minutes, unlockCount = unlockCount, source = source, presetNameSnapshot = name))
        }
    }

    /** Stores a habit named [name] checked in today; returns its id. */
    fun seedHabitCheckedToday(name: String): Int = kotlinx.coroutines.runBlocking {
        val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
        db.habitDao().insert(com.landevia.todo.model.HabitEntity(name = name)).toInt()
            .also { db.habitCheckInDao().insertRecord(com.landevia.todo.model.HabitCheckInRecordEntity(habitId = it, checkInDate = app.lockdown.DateUtils.today())) }
    }

    /** Closes the app's database, so the next test opens it on its own application. */
    fun closeDatabase() {
        AppDatabase.INSTANCE?.close()
        AppDatabase.INSTANCE = null
    }

    /** Starts MainActivity as a returning user (notice accepted, accent chosen) on the home tab. */
    fun startMainActivity(): MainActivity = startMain().get()

    /** [startMainActivity]'s controller, for a test that recreates the activity. */
    fun startMain(): org.robolectric.android.controller.ActivityController<MainActivity> {
        val context = RuntimeEnvironment.getApplication()
        // AndroidViewModelFactory keeps the Application it was first made with in a static; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        context.getSharedPreferences("legal_consent", Context.MODE_PRIVATE).edit().putBoolean("user_notice_accepted", true).commit()
        context.getSharedPreferences("landevia_initial_theme_offer", Context.MODE_PRIVATE).edit().putBoolean("completed", true).commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { controller.get().binding!!.splashHolder.splashOverlay.visibility == View.GONE }
        return controller
    }

    /** The tab content's NavController (the tabs and the screens below them). */
    fun tabNavController(activity: MainActivity): NavController {
        val tabHost = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
        return (tabHost.childFragmentManager.findFragmentById(R.id.tab_content_nav_host) as NavHostFragment).navController
    }

    fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
