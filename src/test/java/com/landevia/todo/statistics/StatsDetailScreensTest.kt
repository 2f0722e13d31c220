/*
 * Opens the three statistics detail screens from MainActivity and checks the numbers they show for
 * seeded data. Each test seeds records for today, navigates to the detail screen and polls a view
 * until the asynchronous load has filled it. The pomodoro and habit tests then switch the period,
 * by clicking a header or selecting a tab, and check the same views again for the longer range.
 */
package com.landevia.todo.statistics

import android.widget.TextView
import app.lockdown.DateUtils
import com.landevia.todo.AppTestSupport.idleUntil
import com.landevia.todo.AppTestSupport.startMainActivity
import com.landevia.todo.AppTestSupport.tabNavController
import com.landevia.todo.AppTestSupport.seedFocus
import com.landevia.todo.AppTestSupport.seedHabitCheckedToday
import com.landevia.todo.R
import com.landevia.todo.database.AppDatabase
import androidx.recyclerview.widget.RecyclerView
import app.zalvebex.ZalveBexAdapter
import com.google.android.material.tabs.TabLayout
import java.util.Calendar
import com.landevia.todo.model.TodoInstance
import com.landevia.todo.model.TodoSeries
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatsDetailScreensTest {

    @After
    fun close() {
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    @Test
    fun taskDetailShowsTheMonthsCompletedTasks() {
        val activity = startMainActivity()
        val db = AppDatabase.getInstance(activity)
        // One hour after today's start, so the instances fall inside the current month whatever
        // the hour is when the test runs.
        val day = DateUtils.todayStartMillis() + 3_600_000
        runBlocking {
            val s = db.todoSeriesDao().insert(TodoSeries(title = "Read"))
            db.todoInstanceDao().insert(TodoInstance(seriesId = s, date = day, isCompleted = true))
            // One of the day's two instances is completed, so the total is 1 and the rate is 1 of
            // 2 = 50%.
            db.todoInstanceDao().insert(TodoInstance(seriesId = s, date = day, isCompleted = false))
        }
        tabNavController(activity).navigate(R.id.nav_stats_task_detail)
        val total = { activity.findViewById<TextView>(R.id.tv_total_count)!!.text.toString() }
        idleUntil { total() == "1" }
        assertEquals("1", total())
        assertEquals("50%", activity.findViewById<TextView>(R.id.tv_avg_per_day)!!.text.toString())
    }

    @Test
    fun pomodoroDetailShowsTheMonthsFocusAndSwitchesToTheYear() {
        val activity = startMainActivity()
        val start = DateUtils.todayStartMillis() + 60_000
        // The minutes add up to 90 + 30 = 120, which the footer shows as "2h".
        seedFocus(start, 90)
        seedFocus(start, 30, unlockCount = 1)
        tabNavController(activity).navigate(R.id.nav_stats_pomodoro_detail)
        val text = { id: Int -> activity.findViewById<TextView>(id)!!.text.toString() }
        idleUntil { text(R.id.footer_view) == "2h" }
        assertEquals("2h", text(R.id.footer_view))
        assertEquals("1", text(R.id.list_view))
        assertEquals("1", text(R.id.summary_view))
        activity.findViewById<TextView>(R.id.value_view)!!.performClick()
        // Clicking the value view switches to the yearly range. The wait is for its text to begin
        // with the annual label string.
        idleUntil { text(R.id.value_view).startsWith(activity.getString(R.string.annual_focus_stats)) }
        assertEquals(true, text(R.id.value_view).startsWith(activity.getString(R.string.annual_focus_stats)))
        // Only the unit after the leading digits is compared, because the per-day figure varies.
        assertEquals("个/天", text(R.id.subtitle_view).dropWhile { it.isDigit() })
        // Both records are from today, so the yearly total is the same as the monthly one.
        assertEquals("2h", text(R.id.footer_view))
    }

    @Test
    fun habitDetailCountsTheWeeksCheckInsAndSwitchesToTheMonth() {
        val activity = startMainActivity()
        seedHabitCheckedToday("Run")
        tabNavController(activity).navigate(R.id.nav_stats_habit_detail)
        val items = { (activity.findViewById<RecyclerView>(R.id.recycler_zalve_bex)!!.adapter as ZalveBexAdapter).currentList }
        idleUntil { items().isNotEmpty() }
        // One check-in today out of a week of 7 slots.
        assertEquals(listOf(1 to 7), items().map { it.count to it.totalSlots })
        activity.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.select()
        // Waits until the month tab's data replaces the week's. A month has at least 28 days, so
        // totalSlots can never still be 7 once it has switched.
        idleUntil { items().firstOrNull()?.totalSlots != 7 }
        // The month's slot count equals the number of days in the current month, taken in the
        // app's time zone.
        assertEquals(Calendar.getInstance(DateUtils.timeZone).getActualMaximum(Calendar.DAY_OF_MONTH), items()[0].totalSlots)
    }
}
