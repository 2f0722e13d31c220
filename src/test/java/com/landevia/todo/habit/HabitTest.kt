/*
 * Drives the habit tab from the app's start: making habits through the template screen, name and
 * range checks, check-in and undo from the long-press menu, editing the repeat cycle, recreating
 * the activity with repeat dialogs open, and time-window reminders. Each test starts and ends with
 * the app's database closed, so AppDatabase.getInstance opens a new one on this test's
 * application. Helpers click views and then idle the main looper until the tab NavController
 * reaches the expected destination. Checks then read the stored habits and check-in records
 * through the DAOs.
 */
package com.landevia.todo.habit

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.zalvebex.Habit
import app.zalvebex.HabitAdapter
import com.landevia.todo.AppTestSupport
import com.landevia.todo.HabitEditFragment
import com.landevia.todo.HabitTemplateActivity
import com.landevia.todo.MainActivity
import com.landevia.todo.R
import com.landevia.todo.data.NotificationSettings
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.utils.HabitWindowReminderManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The habit tab from the app's start: create, check in and undo, edit, templates, window reminders. */
@RunWith(RobolectricTestRunner::class)
class HabitTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value: after `closeDatabase` sets INSTANCE to null, each access opens
     * the current database rather than keeping a closed one.
     */
    private val db get() = AppDatabase.getInstance(app)
    private lateinit var main: MainActivity

    @Before
    fun grant() {
        // Lets the window-reminder test post its notification and find it through the
        // NotificationManager shadow.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Closes any database left open before this test, not only after it.
        close()
    }

    @After
    fun close() {
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    /**
     * With no condition it always idles the full 300 ms. With one it returns as soon as the
     * condition holds, or after 5 s without failing.
     */
    private fun idle(done: (() -> Boolean)? = null) = if (done == null) AppTestSupport.idleUntil(300) else AppTestSupport.idleUntil(5000, done)
    private fun habits() = runBlocking { db.habitDao().getAllHabits() }
    private fun habit(name: String) = habits().single { it.name == name }
    private fun <T : View> find(id: Int): T = main.findViewById(id)!!
    /**
     * The destination of the tab content's NavController, which holds both the habit list and the
     * edit screen.
     */
    private fun current() = AppTestSupport.tabNavController(main).currentDestination!!.id

    private fun openHabitTab() {
        main = AppTestSupport.startMainActivity()
        main.findViewById<View>(R.id.nav_habit)!!.performClick()
        idle { current() == R.id.nav_habit }
    }

    /** The FAB opens the template screen; [pick] chooses there, and its result comes back to the tab. */
    private fun fromTemplates(pick: (HabitTemplateActivity) -> Unit) {
        find<View>(R.id.fab_add_habit).performClick()
        // Robolectric records the FAB's startActivityForResult without running the activity, so
        // the template screen is built from that same intent.
        val intent = shadowOf(main).nextStartedActivityForResult
        val templates = Robolectric.buildActivity(HabitTemplateActivity::class.java, intent.intent).setup().get()
        pick(templates)
        val result = shadowOf(templates)
        assertTrue(templates.isFinishing)
        // Hands the template screen's result back to MainActivity, as the framework would on
        // finish; the tab then moves to the edit screen.
        shadowOf(main).receiveResult(intent.intent, result.resultCode, result.resultIntent)
        idle { current() == R.id.nav_habit_edit }
    }

    private fun save() {
        find<View>(R.id.btn_save).performClick()
        idle { current() == R.id.nav_habit }
    }

    /** Opens the repeat dialog, picks [row] and confirms [value] in the sub-dialog tagged [tag]. */
    private fun repeat(row: Int, tag: String, input: Int, value: String) {
        // Each click is followed by idling so the dialog it opens exists before the next lookup.
        find<View>(R.id.btn_repeat_days).performClick(); idle()
        ShadowDialog.getLatestDialog().findViewById<View>(row)!!.performClick(); idle()
        // The sub-dialog is a fragment on the activity's manager, found by the tag the caller
        // passes.
        val sub = main.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        sub.findViewById<EditText>(input)!!.setText(value)
        sub.findViewById<View>(R.id.btn_confirm)!!.performClick(); idle()
    }

    private fun row(name: String): View {
        val rv = find<RecyclerView>(R.id.rv_habits)
        // The list is filled asynchronously, so this waits until some TextView under the
        // RecyclerView shows `name`. The search below covers only the attached rows.
        idle { AppTestSupport.views(rv).any { it is android.widget.TextView && it.text == name } }
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { r -> AppTestSupport.views(r).any { it is android.widget.TextView && it.text == name } }
    }

    private fun chooseOption(index: Int) {
        // Waits for the long-press options dialog, then clicks the list entry at `index` as a user
        // tap would.
        idle { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, index, index.toLong()) }
        idle()
    }

    @Test
    fun createsADailyAndAWeeklyFlexibleHabitAndRefusesNoName() {
        openHabitTab()
        fromTemplates { it.findViewById<View>(R.id.btn_custom)!!.performClick() }
        // The icon grid tells its 28 icons apart: each image's centre pixel is a colour of its own.
        find<View>(R.id.btn_select_icon).performClick()
        // The picker's view is made after the dialog is shown, so the wait is for its view rather
        // than the fragment.
        idle { main.supportFragmentManager.findFragmentByTag("iconPicker")?.view != null }
        val picker = main.supportFragmentManager.findFragmentByTag("iconPicker") as DialogFragment
        val grid = picker.requireView().findViewById<RecyclerView>(R.id.rv_icons)!!
        // Without a measure and layout the RecyclerView has no child views. The 1000×4000 box is
        // large enough to bind every icon.
        grid.measure(0, 0); grid.layout(0, 0, 1000, 4000)
        val colours = AppTestSupport.views(grid).filter { it.id == R.id.iv_icon }
            .map { ((it as ImageView).drawable as BitmapDrawable).bitmap.let { b -> b.getPixel(b.width / 2, b.height / 2) } }
        assertEquals(28, colours.size)
        assertEquals(28, colours.toSet().size)
        picker.dismiss(); idle()
        // An empty name must set the field's error and keep the edit screen as the current
        // destination.
        find<View>(R.id.btn_save).performClick(); idle()
        assertEquals("请输入习惯名称", find<EditText>(R.id.et_name).error)
        assertEquals(R.id.nav_habit_edit, current())
        find<EditText>(R.id.et_name).setText("跑步")
        save()
        fromTemplates { it.findViewById<View>(R.id.btn_custom)!!.performClick() }
        find<EditText>(R.id.et_name).setText("游泳")
        repeat(R.id.ll_weekly_flexible, "HabitFlexibleDaysDialog", R.id.et_days, "8")   // out of range: stays open
        // A value of 8 is refused, so the days dialog is still shown and can take a new value.
        assertTrue(main.supportFragmentManager.findFragmentByTag("HabitFlexibleDaysDialog") != null)
        main.supportFragmentManager.findFragmentByTag("HabitFlexibleDaysDialog")!!.requireView().let {
            it.findViewById<EditText>(R.id.et_days)!!.setText("3"); it.findViewById<View>(R.id.btn_confirm)!!.performClick(); idle()
        }
        save()
        // The second save is written asynchronously, so the check waits for the new habit before
        // reading either one.
        idle { habits().any { it.name == "游泳" } }
        assertEquals("daily", habit("跑步").frequency)
        // A weekly-flexible habit stores its target count of 3 in `weeklyTarget`.
        assertEquals("weekly_flexible" to 3, habit("游泳").let { it.frequency to it.weeklyTarget })
        val rv = find<RecyclerView>(R.id.rv_habits)
        // The adapter's list holds more than habits, so only `Habit` items are checked for the
        // names.
        idle { (rv.adapter as HabitAdapter).currentList.any { (it as? Habit)?.habit?.name == "游泳" } }
        assertTrue((rv.adapter as HabitAdapter).currentList.any { (it as? Habit)?.habit?.name == "跑步" })
    }

    @Test
    fun checksInAndUndoes() {
        // Inserted before the activity starts, so the list shows it on opening.
        runBlocking { db.habitDao().insert(HabitEntity(name = "读书")) }
        openHabitTab()
        row("读书").findViewById<View>(R.id.button)!!.performClick()
        // One check-in gives a count of 1, a streak of 1, a current value of 1 and a single stored
        // record.
        idle { habit("读书").totalCheckIns == 1 }
        habit("读书").let { assertEquals(1, it.currentStreak); assertEquals(1, it.currentValue) }
        assertEquals(1, runBlocking { db.habitCheckInDao().getRecordsInRange(habit("读书").id, 0, Long.MAX_VALUE) }.size)
        // A long press on the card opens the options dialog that `chooseOption` picks from.
        row("读书").findViewById<View>(R.id.card)!!.performLongClick()
        chooseOption(1)   // 取消今日打卡
        idle { habit("读书").totalCheckIns == 0 }
        // Undo resets the streak, clears the last check-in date and removes the record.
        habit("读书").let { assertEquals(0, it.currentStreak); assertNull(it.lastCheckInDate) }
        assertEquals(0, runBlocking { db.habitCheckInDao().getRecordsInRange(habit("读书").id, 0, Long.MAX_VALUE) }.size)
    }

    @Test
    fun editsTheCycle() {
        runBlocking { db.habitDao().insert(HabitEntity(name = "练字")) }
        openHabitTab()
        row("练字").findViewById<View>(R.id.card)!!.performLongClick()
        chooseOption(0)   // 编辑
        assertEquals(R.id.nav_habit_edit, current())
        repeat(R.id.ll_cycle, "HabitCycleDialog", R.id.et_cycle_length, "5")
        // The repeat button's text is updated from the cycle dialog before the habit is saved.
        assertEquals("周期5天，全部需要打卡", find<android.widget.TextView>(R.id.btn_repeat_days).text.toString())
        save()
        // The change is saved asynchronously, so the check waits for the stored frequency.
        idle { habit("练字").frequency == "cycle" }
        assertEquals(5, habit("练字").cycleLength)
    }

    @Test
    fun repeatSheetsOpenWhenTheScreenRotatesCloseInsteadOfCrashing() {
        // Uses the controller form so the activity can be recreated, as happens on rotation.
        val controller = AppTestSupport.startMain()
        main = controller.get()
        main.findViewById<View>(R.id.nav_habit)!!.performClick()
        idle { current() == R.id.nav_habit }
        fromTemplates { it.findViewById<View>(R.id.btn_custom)!!.performClick() }
        find<View>(R.id.btn_repeat_days).performClick(); idle()
        // Picking the weekly-fixed row opens a second sheet above the repeat sheet.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_weekly_fixed)!!.performClick(); idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("HabitRepeatDialog") != null)
        // Recreate restores the fragment manager's fragments on a new activity instance.
        main = controller.recreate().get()
        idle()
        // Both sheets must be gone after recreate, so neither stays open without the screen that
        // opened it.
        assertNull(main.supportFragmentManager.findFragmentByTag("HabitRepeatAdvancedDialog"))
        assertNull(main.supportFragmentManager.findFragmentByTag("HabitRepeatDialog"))
    }

    @Test
    fun addsFromATemplateAndItsWindowReminderFires() {
        openHabitTab()
        fromTemplates { t ->
            val rv = t.findViewById<RecyclerView>(R.id.rv_templates)!!
            // Lays out the template list so the view holder at position 2 exists to be clicked.
            rv.measure(0, 0); rv.layout(0, 0, 1000, 4000)
            rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()   // 23点前睡觉, 20:00-23:00
        }
        assertEquals("23点前睡觉", find<EditText>(R.id.et_name).text.toString())
        save()
        idle { habits().any { it.name == "23点前睡觉" } }
        // The template's time window is copied into the saved habit.
        assertEquals("20:00" to "23:00", habit("23点前睡觉").let { it.timeWindowStart to it.timeWindowEnd })
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        idle { alarms.scheduledAlarms.isNotEmpty() }
        // Sends the alarm's PendingIntent directly instead of waiting for its time.
        alarms.scheduledAlarms.single().operation!!.send()
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        idle { nm.allNotifications.isNotEmpty() }
        assertEquals("23点前睡觉", nm.allNotifications.single().extras.getString("android.title"))
        // Firing the reminder schedules the next one, so exactly one alarm is pending afterward.
        idle { alarms.scheduledAlarms.isNotEmpty() }
        assertEquals(1, alarms.scheduledAlarms.size)   // the next day's
        runBlocking {
            NotificationSettings.setHabitWindowReminderEnabled(app, false)
            // Once the setting is off, a new schedule call for the same habit leaves no alarm
            // pending.
            HabitWindowReminderManager.scheduleReminder(app, habit("23点前睡觉"))
        }
        assertEquals(0, alarms.scheduledAlarms.size)
    }
}
