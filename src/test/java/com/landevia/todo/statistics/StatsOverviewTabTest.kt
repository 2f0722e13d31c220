package com.landevia.todo.statistics

import android.view.View
import android.widget.TextView
import app.lockdown.DateUtils
import com.landevia.todo.AppTestSupport.idleUntil
import com.landevia.todo.AppTestSupport.startMainActivity
import com.landevia.todo.R
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.LockDownRecordEntity
import kotlinx.coroutines.runBlocking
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
        runBlocking {
            AppDatabase.getInstance(activity).lockdownRecordDao()
                .insert(LockDownRecordEntity(startAt = start, endAt = start + 90 * 60_000, duration = 90, unlockCount = 0, source = "open"))
        }
        activity.findViewById<View>(R.id.nav_statistics)!!.performClick()
        val text = { id: Int -> activity.findViewById<TextView>(id)?.text?.toString() }
        idleUntil { text(R.id.tv_focus_cumulative_mins) == "30" }
        assertEquals("1", text(R.id.tv_focus_cumulative_count))
        assertEquals("1", text(R.id.tv_focus_cumulative_hours))
        assertEquals("30", text(R.id.tv_focus_cumulative_mins))
    }
}
