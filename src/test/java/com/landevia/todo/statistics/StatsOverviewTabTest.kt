/*
 * Checks that opening the statistics tab fills in the cumulative focus totals for one seeded
 * 90-minute session: count 1, hours 1, minutes 30.
 */
package com.landevia.todo.statistics

import android.view.View
import android.widget.TextView
import app.lockdown.DateUtils
import com.landevia.todo.AppTestSupport.idleUntil
import com.landevia.todo.AppTestSupport.startMainActivity
import com.landevia.todo.AppTestSupport.seedFocus
import com.landevia.todo.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatsOverviewTabTest {

    @After
    fun close() {
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    @Test
    fun statisticsTabShowsTheFocusTotal() {
        val activity = startMainActivity()
        val start = DateUtils.todayStartMillis() + 60_000
        seedFocus(start, 90)
        activity.findViewById<View>(R.id.nav_statistics)!!.performClick()
        // Looks the view up on every call and yields null while it is absent, so the poll does not
        // throw before the tab's layout exists.
        val text = { id: Int -> activity.findViewById<TextView>(id)?.text?.toString() }
        // Polls on the minutes field instead of using a fixed delay, because the totals appear
        // after the data loads. 90 minutes splits into 1 hour and 30 minutes.
        idleUntil { text(R.id.tv_focus_cumulative_mins) == "30" }
        assertEquals("1", text(R.id.tv_focus_cumulative_count))
        assertEquals("1", text(R.id.tv_focus_cumulative_hours))
        assertEquals("30", text(R.id.tv_focus_cumulative_mins))
    }
}
