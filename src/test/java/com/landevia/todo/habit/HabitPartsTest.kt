package com.landevia.todo.habit

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.dialog.RepeatAdvancedDialog
import com.landevia.todo.HabitTemplateActivity
import com.landevia.todo.R
import com.landevia.todo.data.NotificationSettings
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.utils.HabitWindowReminderManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Habit parts that run before the app's start lands: templates, repeat rules, window reminders. */
@RunWith(RobolectricTestRunner::class)
class HabitPartsTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun templatePickReturnsItsPreset() {
        val activity = Robolectric.buildActivity(HabitTemplateActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_templates)!!
        rv.measure(0, 0); rv.layout(0, 0, 1000, 4000)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val result = shadowOf(activity).resultIntent
        assertEquals("每日喝水1200ml", result.getStringExtra("name"))
        assertEquals(1200, result.getIntExtra("targetValue", 0))
        assertEquals(100, result.getIntExtra("increment", 0))
    }

    @Test
    fun repeatDialogSetsWeeklyFlexibleAndCycle() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_LandeViaToDo) }.setup().get()
        var got: List<Any>? = null
        fun open() = RepeatAdvancedDialog("daily", "", 7, 0) { f, d, c, y -> got = listOf(f, d, c, y) }
            .also { it.show(activity.supportFragmentManager, "r"); idle() }
        fun confirm(tag: String, input: Int, value: String) {
            val sub = activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
            sub.findViewById<EditText>(input)!!.setText(value)
            sub.findViewById<android.view.View>(R.id.btn_confirm)!!.performClick(); idle()
        }
        open().requireView().findViewById<android.view.View>(R.id.ll_weekly_flexible)!!.performClick(); idle()
        confirm("HabitFlexibleDaysDialog", R.id.et_days, "8")   // out of range: stays open
        assertNull(got)
        confirm("HabitFlexibleDaysDialog", R.id.et_days, "3")
        assertEquals(listOf("weekly_flexible", "", 3, 0), got)
        open().requireView().findViewById<android.view.View>(R.id.ll_cycle)!!.performClick(); idle()
        confirm("HabitCycleDialog", R.id.et_cycle_length, "5")
        assertEquals(listOf("cycle", "", 7, 5), got)
    }

    @Test
    fun windowReminderIsScheduledFiresAndFollowsTheSetting() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val dao = AppDatabase.getInstance(context).habitDao()
        val id = dao.insert(HabitEntity(name = "读书", timeWindowStart = "00:00", timeWindowEnd = "23:59")).toInt()
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        HabitWindowReminderManager.scheduleReminder(context, dao.getHabitById(id)!!)
        val alarm = alarms.scheduledAlarms.single()
        alarm.operation!!.send(); idle()
        Thread.sleep(500)
        val nm = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals("读书", nm.allNotifications.single().extras.getString("android.title"))
        assertEquals(1, alarms.scheduledAlarms.size)
        NotificationSettings.setHabitWindowReminderEnabled(context, false)
        HabitWindowReminderManager.scheduleReminder(context, dao.getHabitById(id)!!)
        assertEquals(0, alarms.scheduledAlarms.size)
    }
}
