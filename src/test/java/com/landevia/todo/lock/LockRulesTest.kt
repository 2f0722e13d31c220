/*
 * Checks how AppLoader builds the launcher drawer from the restriction table. Mode 1 lists only
 * the listType 0 app. Mode 2 lists both and locks the listType 1 app once the shared quota,
 * measured by EntertainmentSessionState.usedSeconds, is spent.
 */
package com.landevia.todo.lock

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.launcher.AppInfo
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.AppRestrictionEntity
import com.landevia.todo.utils.AppLoader
import com.landevia.todo.utils.EntertainmentLimitManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import session.EntertainmentSessionState

@RunWith(RobolectricTestRunner::class)
class LockRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun close() {
        // usedSeconds lives in a shared object and is reset so usage does not carry into the next
        // test.
        EntertainmentSessionState.usedSeconds = 0
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    /**
     * Registers a launcher activity per package in the shadow package manager, so AppLoader finds
     * both as installed apps.
     */
    private fun install(vararg pkgs: String) = pkgs.forEach { pkg ->
        val c = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(c)
        shadowOf(app.packageManager).addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /**
     * Returns the list passed to the result callback; it stays empty unless loadApps has called
     * back by the time it returns.
     */
    private fun drawer(mode: Int): List<AppInfo> = runBlocking {
        var apps = emptyList<AppInfo>()
        AppLoader.loadApps(app, mode, false, {}, { apps = it })
        apps
    }

    @Test
    fun immersiveDrawerListsOnlyWhitelistedAppsAndSelfControlLocksBlacklistOnceQuotaIsUsed() {
        install("org.books", "org.games")
        runBlocking {
            val dao = AppDatabase.getInstance(app).appRestrictionDao()
            dao.insertOrUpdate(AppRestrictionEntity(packageName = "org.books", appName = "Books", listType = 0))
            dao.insertOrUpdate(AppRestrictionEntity(packageName = "org.games", appName = "Games", listType = 1))
        }
        assertEquals(listOf("org.books"), drawer(1).map { it.packageName })
        assertEquals(listOf(false, false), drawer(2).map { it.locked })

        app.getSharedPreferences("app_restriction_prefs", Context.MODE_PRIVATE).edit().putInt("blacklist_shared_limit", 10).commit()
        EntertainmentSessionState.usedSeconds = 4 * 60
        // A 10-minute limit with 240 seconds used leaves 6 minutes, i.e. 360000 ms.
        assertEquals(6 * 60_000L, EntertainmentLimitManager.getRemainingMs(app))
        EntertainmentSessionState.usedSeconds = 10 * 60
        // At 600 seconds the quota is used up, and only the listType 1 app is locked.
        assertEquals(listOf("org.games"), drawer(2).filter { it.locked }.map { it.packageName })
    }
}
