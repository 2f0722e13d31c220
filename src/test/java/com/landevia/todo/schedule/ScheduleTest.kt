/*
 * Drives the schedule tab through Robolectric. The tests cover adding a schedule with the editor
 * and the time wheel, the overlap and non-member limits, and the alarm rescheduling done on boot.
 * openSchedules() walks the same nested navigation hosts as the other screen tests, and click()
 * pairs each tap with a short idle so that dialogs and child fragments are attached before they
 * are looked up. Results are read back from the schedule DAO and from Robolectric's AlarmManager
 * shadow.
 */
package com.landevia.todo.schedule

import android.app.AlarmManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.dialog.TimeWheelDialog
import app.dialog.TodoFragment2
import com.landevia.todo.AppTestSupport.idleUntil
import com.landevia.todo.AppTestSupport.startMainActivity
import com.landevia.todo.AppTestSupport.tabNavController
import com.landevia.todo.AppTestSupport.waitFor
import com.landevia.todo.R
import com.landevia.todo.ScheduleFragment
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.databinding.DialogTimeWheelSingleBinding
import com.landevia.todo.model.ScheduleEntity
import androidx.navigation.fragment.NavHostFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so a fresh AppDatabase instance is picked up after closeDatabase() between tests.
     */
    private val dao get() = AppDatabase.getInstance(app).scheduleDao()

    @After
    fun close() = com.landevia.todo.AppTestSupport.closeDatabase()

    /** The home tab's schedule entry navigates here (HomeClickListener). */
    private fun openSchedules(): ScheduleFragment {
        val activity = startMainActivity()
        tabNavController(activity).navigate(R.id.nav_schedule)
        idleUntil(500)
        val host = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!
        return (host.childFragmentManager.findFragmentById(R.id.tab_content_nav_host) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as ScheduleFragment
    }

    /**
     * The 300 ms idle after the click lets a fragment transaction commit, so a tag lookup right
     * after it finds the new dialog.
     */
    private fun click(root: View, id: Int) { root.findViewById<View>(id)!!.performClick(); idleUntil(300) }

    @Test
    fun scheduleAddedInTheEditorIsStoredListedAndRefusedWhenItOverlaps() {
        runBlocking { dao.clearAllSchedules() } // a previous test's background alarm work may reopen its database
        val f = openSchedules()
        waitFor("empty state") { f.requireView().findViewById<View>(R.id.ll_empty_state)!!.visibility == View.VISIBLE }

        click(f.requireView(), R.id.fab_add)
        // The editor is a child of the schedule fragment, so it is looked up in
        // childFragmentManager, not in the activity's manager.
        var editor = f.childFragmentManager.findFragmentByTag("ScheduleEditDialog") as TodoFragment2
        click(editor.requireView(), R.id.tv_start_time)
        val wheel = editor.childFragmentManager.findFragmentByTag("schedule_start_time") as TimeWheelDialog
        val wb = DialogTimeWheelSingleBinding.bind(wheel.requireView())
        // Setting the pickers directly skips scrolling. The confirm button then writes the chosen
        // time back into the editor's tv_start_time.
        wb.pickerTime.npHour.value = 8; wb.pickerTime.npMinute.value = 30
        wb.btnConfirm.performClick(); idleUntil(300)
        assertEquals("08:30", editor.requireView().findViewById<TextView>(R.id.tv_start_time)!!.text.toString())
        // After the Sunday button is tapped, the stored repeatDays read "1,2,3,4,5,6", as the
        // assertion below expects.
        click(editor.requireView(), R.id.btn_sun)
        click(editor.requireView(), R.id.btn_confirm)
        // Saving is complete only once syncClientId is set on the row, so the wait is on that
        // value and not merely on a row existing.
        waitFor("saved schedule") { runBlocking { dao.getAllSchedules() }.singleOrNull()?.syncClientId != null }

        val saved = runBlocking { dao.getAllSchedules() }.single()
        // Only the start time was changed, so 12:00 is the editor's own end time.
        assertEquals("08:30" to "12:00", saved.startTime to saved.endTime)
        assertEquals("1,2,3,4,5,6", saved.repeatDays)
        // A new schedule while the lock permissions are missing opens the permission checklist.
        assertNotNull(f.childFragmentManager.findFragmentByTag("ScheduleLockPermissionDialog"))
        waitFor("listed") { f.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_schedule)!!.adapter!!.itemCount == 1 }

        (f.childFragmentManager.findFragmentByTag("ScheduleLockPermissionDialog") as DialogFragment).dismiss()
        click(f.requireView(), R.id.fab_add)
        editor = f.childFragmentManager.findFragmentByTag("ScheduleEditDialog") as TodoFragment2
        // The editor opened without changes, whose times the trailing note gives, is rejected
        // because it overlaps the stored schedule.
        click(editor.requireView(), R.id.btn_confirm) // 09:00-12:00 overlaps 08:30-12:00
        assertEquals(1, runBlocking { dao.getAllSchedules() }.size)
        // A refused save keeps the editor open and leaves the table at one row.
        assertTrue(editor.isAdded)
    }

    @Test
    fun nonMemberWithThreeSchedulesGetsTheUpgradeMessageInsteadOfTheEditor() {
        // The start times come out as "00:00", "01:00" and "02:00", so none of them overlap. Three
        // stored schedules is the count at which the add button is expected to refuse a
        // non-member.
        runBlocking { repeat(3) { dao.insertSchedule(ScheduleEntity(startTime = "0$it:00", endTime = "0$it:30", mode = 1)) } }
        val f = openSchedules()
        click(f.requireView(), R.id.fab_add)
        assertNull(f.childFragmentManager.findFragmentByTag("ScheduleEditDialog"))
    }

    @Test
    fun bootRescheduleSetsTheEnabledSchedulesAlarms() {
        runBlocking {
            dao.insertSchedule(ScheduleEntity(startTime = "09:00", endTime = "10:00", mode = 1))
            // The second schedule is disabled, so it must get no alarms.
            dao.insertSchedule(ScheduleEntity(startTime = "11:00", endTime = "12:00", mode = 1, isEnabled = false))
        }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // The boot receiver finishes in the background, and it writes last_run_ms to that
        // preferences file, so that key is the signal the work is done.
        idleUntil(5000) { app.getSharedPreferences("boot_receiver_diagnostic", 0).contains("last_run_ms") }
        // Every pending alarm is reduced to the short class name of the component its
        // PendingIntent targets.
        val targets = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .map { shadowOf(it.operation).savedIntent.component!!.shortClassName }
        // Start (lock screen) and end alarms only for the enabled schedule.
        assertEquals(1, targets.count { it == ".LockActivity" })
        assertEquals(1, targets.count { it == ".receiver.ScheduleEndReceiver" })
    }
}
