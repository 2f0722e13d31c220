/*
 * Tests the statistics data layer without any UI. StatisticsViewModel builds its summaries from
 * seeded focus records and from the preferences in "statistics_settings". AppLoader copies usage
 * events from UsageStatsManager into the database, where AppUsageStatsRepository reads them by
 * date. Both tests key on a "today" string formatted in DateUtils.timeZone, so it names the same
 * day the app code does.
 */
package com.landevia.todo.statistics

import android.app.Application
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Looper
import app.lockdown.DateUtils
import com.landevia.todo.AppTestSupport
import com.landevia.todo.repository.AppUsageStatsRepository
import com.landevia.todo.utils.AppLoader
import com.landevia.todo.viewmodel.StatisticsViewModel
import com.landevia.todo.viewmodel.loadAllSummaries
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatisticsDataTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A fixed yyyy-MM-dd form in the app's time zone, matching how the settings and the usage
     * table store dates.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = DateUtils.timeZone }.format(System.currentTimeMillis())

    @After
    fun close() {
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    /**
     * Polls up to 200 times, draining the main looper and sleeping 20 ms each round, so it waits
     * about 4 s at most. If the value never matches, it returns the last read, so the caller's
     * assertEquals shows the actual value.
     */
    private fun <T> awaitValue(read: () -> T, expected: T): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (read() == expected) return expected
            Thread.sleep(20)
        }
        return read()
    }

    @Test
    fun summariesCountTodaysFocusRecordsOfTheChosenModes() {
        val start = DateUtils.todayStartMillis() + 60_000
        AppTestSupport.seedFocus(start, 25)
        // The second record is 50 minutes in "immersive" mode, which the settings below exclude
        // from the summaries.
        AppTestSupport.seedFocus(start, 50, source = "immersive", unlockCount = 1)
        app.getSharedPreferences("statistics_settings", Context.MODE_PRIVATE).edit()
            .putString("focus_cumulative_start_date", today).putBoolean("mode_immersive", false).apply()
        val vm = StatisticsViewModel(app)
        vm.loadAllSummaries()
        // rangeLabel is awaited because it is the value the test polls on. The other LiveData
        // values are read once it matches.
        assertEquals(today, awaitValue({ vm.rangeLabel.value }, today))
        assertEquals(1, vm.dailyFocusCount.value)
        // This value reads 25 here, the minutes of the single counted record, and not a number of
        // days.
        assertEquals(25, vm.streakCount.value)
        assertEquals(25.0, vm.averageFocus.value!!, 0.0)
    }

    @Test
    fun usageFromEventsIsStoredForToday() = runBlocking {
        val usm = app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val t = System.currentTimeMillis() - 10 * 60_000
        // The resume and pause events are 4 minutes apart, so 4 × 60,000 = 240,000 ms is the usage
        // expected for the package.
        shadowOf(usm).addEvent("com.example.reader", t, UsageEvents.Event.ACTIVITY_RESUMED)
        shadowOf(usm).addEvent("com.example.reader", t + 4 * 60_000, UsageEvents.Event.ACTIVITY_PAUSED)
        AppLoader.updateUsageStatsToDatabase(app)
        val rows = AppUsageStatsRepository(app).getTodayStats(today)
        assertEquals(listOf("com.example.reader" to 4 * 60_000L), rows.map { it.packageName to it.usageTimeMs })
    }
}
