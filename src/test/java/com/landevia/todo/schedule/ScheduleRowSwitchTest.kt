/*
 * Confirms that toggling the enabled switch on a schedule row updates the stored schedule. The
 * test inserts one schedule, opens the schedule tab in MainActivity and clicks the row's switch.
 * It then polls the DAO until that row's isEnabled turns false.
 */
package com.landevia.todo.schedule

import android.view.View
import com.landevia.todo.AppTestSupport
import com.landevia.todo.R
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.ScheduleEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScheduleRowSwitchTest {
    @After
    fun close() = AppTestSupport.closeDatabase()

    /** The row switch goes through RadioGroupListener to ScheduleFragment's onToggle. */
    @Test
    fun rowSwitchTurnsTheScheduleOff() {
        val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).scheduleDao()
        // isEnabled is not passed, so the row relies on the entity default. The test expects a
        // click to turn it off, so the default must be on.
        runBlocking { dao.insertSchedule(ScheduleEntity(startTime = "09:00", endTime = "10:00", mode = 1)) }
        val activity = AppTestSupport.startMainActivity()
        AppTestSupport.tabNavController(activity).navigate(R.id.nav_schedule)
        // The row is bound asynchronously after the list loads, so the switch view is polled until
        // it exists.
        AppTestSupport.waitFor("schedule row") { activity.findViewById<View>(R.id.switch_enabled) != null }
        activity.findViewById<View>(R.id.switch_enabled)!!.performClick()
        AppTestSupport.waitFor("schedule off") { !runBlocking { dao.getAllSchedules() }.single().isEnabled }
    }
}
