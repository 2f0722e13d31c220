/*
 * Robolectric tests of the to-do tab. They add, edit, complete and delete one-off and weekly tasks
 * through the add dialog and the row menus, and check the validation toasts on save, the quadrant
 * grid and the calendar's drag-to-expand. Each test opens the tab in a new main activity, makes
 * the user a member when repeating is needed, and reads the day list from its ListAdapter. showDay
 * selects a date through reflection. After each test the auth state is cleared and the database
 * closed and dropped.
 */
package com.landevia.todo.todo

import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.lockdown.DateUtils
import com.landevia.todo.AppTestSupport.idleUntil
import com.landevia.todo.AppTestSupport.startMainActivity
import com.landevia.todo.AppTestSupport.tabNavController
import com.landevia.todo.AppTestSupport.views
import com.landevia.todo.R
import com.landevia.todo.api.UserInfo
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.database.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TodoTabTest {
    /**
     * Computed once per test instance, so every day offset in a test counts from the same day.
     */
    private val today = DateUtils.today()

    @After
    fun close() {
        // Membership set by member() lives in the auth state, so it is cleared before the next
        // test.
        runBlocking { AuthManager.getInstance(RuntimeEnvironment.getApplication()).clearAuth() }
        AppDatabase.INSTANCE?.close()
        // Nulling the field after closing keeps the next test from reusing the closed instance.
        AppDatabase.INSTANCE = null
    }

    /** Opens the to-do tab by its bottom bar item. */
    private fun openTodoTab(): Fragment {
        val activity = startMainActivity()
        activity.findViewById<View>(R.id.nav_todo)!!.performClick()
        idleUntil(500)
        // The tab's controller must be on the to-do destination before the fragment tree is read.
        val host = tabNavController(activity).currentDestination!!
        assertEquals(R.id.nav_todo, host.id)
        // Two NavHostFragment levels: the tab container, then the to-do screen inside its
        // tab_content_nav_host.
        val tabHost = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
        return tabHost.childFragmentManager.findFragmentById(R.id.tab_content_nav_host)!!.childFragmentManager.primaryNavigationFragment!!
    }

    /** Titles the day list holds. */
    private fun texts(f: Fragment) = (f.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_today_tasks)!!.adapter as androidx.recyclerview.widget.ListAdapter<*, *>)
        .currentList.map { (it as com.landevia.todo.model.TodoWithInstance).title }

    /**
     * getMethod finds public methods by name, so setSelectedDate must take a primitive long. After
     * refreshing, the wait lets the day list reload.
     */
    private fun showDay(f: Fragment, day: Long) {
        f.javaClass.getMethod("setSelectedDate", Long::class.java).invoke(f, day)
        f.javaClass.getMethod("refreshTasks").invoke(f)
        idleUntil(1500)
    }

    /**
     * The add/edit dialog is a child of the tab fragment; the cast throws if none is attached
     * under that tag.
     */
    private fun dialog(f: Fragment) = f.childFragmentManager.findFragmentByTag("AddTodoDialogFragment") as DialogFragment

    /**
     * Fills the open dialog with a title and the important-and-urgent quadrant. When [repeatDays]
     * is given, it turns repeating on and clicks off every day not in the set, then saves. Days 1
     * to 7 follow the order of the seven ids, which start checked. For setOf(3, 5), the first,
     * second, fourth, sixth and seventh are clicked.
     */
    private fun fill(f: Fragment, title: String, repeatDays: Set<Int>? = null) {
        // Lets the dialog's view appear before it is looked up.
        idleUntil(300)
        val d = dialog(f).requireView()
        d.findViewById<EditText>(R.id.settings_layout)!!.setText(title)
        d.findViewById<RadioButton>(R.id.rb_important_urgent)!!.isChecked = true
        if (repeatDays != null) {
            d.findViewById<CheckBox>(R.id.icon_view)!!.performClick()
            listOf(R.id.title_label, R.id.status_label, R.id.detail_label, R.id.summary_label, R.id.title_view, R.id.subtitle_label, R.id.value_label)
                .forEachIndexed { i, id -> if (i + 1 !in repeatDays) d.findViewById<View>(id)!!.performClick() }
        }
        d.findViewById<View>(R.id.btn_save)!!.performClick()
        idleUntil(600)
    }

    /** Long-presses the row titled [title] and picks [item] (0 edit, 1 delete) from its menu. */
    private fun rowMenu(f: Fragment, title: String, item: Int) {
        // Finds the title TextView by id and text; its grandparent is the row view that takes the
        // long press.
        val row = views(f.requireView()).first { it is TextView && it.id == R.id.tv_task_title && it.text == title }
        (row.parent.parent as View).performLongClick()
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
        idleUntil(300)
    }

    @Test
    fun addsATaskForTodayRefusingAnEmptyTitleAndRepeatForNonMembers() {
        val f = openTodoTab()
        f.requireView().findViewById<View>(R.id.fab_add_task)!!.performClick()
        idleUntil(300)
        val d = dialog(f).requireView()
        // Saving with an empty title sets an error on the title field instead of saving.
        d.findViewById<View>(R.id.btn_save)!!.performClick()
        assertEquals("请输入任务名称", d.findViewById<EditText>(R.id.settings_layout)!!.error)
        // Repeating is for members: the switch springs back.
        d.findViewById<CheckBox>(R.id.icon_view)!!.performClick()
        // The user is not a member here, so the repeat switch does not stay on.
        assertFalse(d.findViewById<CheckBox>(R.id.icon_view)!!.isChecked)
        fill(f, "Buy milk")
        assertTrue(texts(f).contains("Buy milk"))

        // The toolbar's settings switch to the quadrant grid; the task sits in "重要且紧急".
        f.requireView().findViewById<View>(R.id.todo_toolbar)!!.performClick()
        val modes = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        modes.listView.performItemClick(null, 1, 1)
        idleUntil(1500)
        val card = f.requireView().findViewById<android.view.ViewGroup>(R.id.gl_quadrant_container)!!.getChildAt(0)
        val quadrant = card.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_quadrant_tasks)!!.adapter as androidx.recyclerview.widget.ListAdapter<*, *>
        assertEquals(listOf("Buy milk"), quadrant.currentList.map { (it as com.landevia.todo.model.TodoWithInstance).title })
    }

    /**
     * Makes the signed-in user a member whose membership ends a day from now.
     */
    private fun member() = runBlocking { AuthManager.getInstance(RuntimeEnvironment.getApplication()).updateFromUserInfo(UserInfo(1, null, null, totalPoints = null, memberExpireAt = System.currentTimeMillis() + 86_400_000L)) }

    @Test
    fun weeklyTaskShowsOnItsDaysCompletesAndDeletes() {
        member()
        val f = openTodoTab()
        val w = DateUtils.weekday(today)
        f.requireView().findViewById<View>(R.id.fab_add_task)!!.performClick()
        // Repeats on today's weekday w and on (w + 1) % 7 + 1, the day two after it on the 1–7
        // cycle. For w = 6 that is 7 % 7 + 1 = 1, so the task shows today and in two days but not
        // tomorrow.
        fill(f, "Run", setOf(w, (w + 1) % 7 + 1))
        assertTrue(texts(f).contains("Run"))
        showDay(f, DateUtils.addDays(today, 1))
        assertFalse(texts(f).contains("Run"))
        showDay(f, DateUtils.addDays(today, 2))
        assertTrue(texts(f).contains("Run"))
        // The whole series ("全局") from today, then from day 7 on ("此后").
        rowMenu(f, "Run", 0)
        fill(f, "Walk")
        // Neutral applies the edit to the whole series, so today and day 7 both show "Walk".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idleUntil(1500)
        assertEquals(listOf("Walk"), texts(f))
        showDay(f, DateUtils.addDays(today, 7))
        assertEquals(listOf("Walk"), texts(f))
        rowMenu(f, "Walk", 0)
        fill(f, "Swim")
        // Positive applies the edit from the selected day 7 on, so today still shows "Walk".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil(1500)
        assertEquals(listOf("Swim"), texts(f))
        showDay(f, today)
        assertEquals(listOf("Walk"), texts(f))

        // Complete today's instance.
        val box = views(f.requireView()).first { it.id == R.id.cb_task } as CheckBox
        // Ticking the box completes today's instance. The wait re-finds the box because the list
        // rebinds its rows.
        box.performClick()
        idleUntil(600) { (views(f.requireView()).first { it.id == R.id.cb_task } as CheckBox).isChecked }
        assertTrue((views(f.requireView()).first { it.id == R.id.cb_task } as CheckBox).isChecked)

        // Delete today's task: a repeating one asks for the range; "全局" removes the series.
        rowMenu(f, "Walk", 1)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idleUntil(1500)
        assertEquals(emptyList<String>(), texts(f))
        // Day 7 is empty as well, so the "Swim" part of the series was removed too.
        showDay(f, DateUtils.addDays(today, 7))
        assertEquals(emptyList<String>(), texts(f))
    }

    @Test
    fun deletesAOneOffTaskAndARepeatingOneFromALaterDay() {
        member()
        val f = openTodoTab()
        f.requireView().findViewById<View>(R.id.fab_add_task)!!.performClick()
        fill(f, "Once")
        f.requireView().findViewById<View>(R.id.fab_add_task)!!.performClick()
        fill(f, "Daily", (1..7).toSet())
        rowMenu(f, "Once", 1)
        // The one-off task is deleted after a plain confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil(1500)
        assertEquals(listOf("Daily"), texts(f))
        showDay(f, DateUtils.addDays(today, 3))
        rowMenu(f, "Daily", 1)
        // On a later day, positive deletes from that day on: day 3 is now empty, while day 2 still
        // has the task.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil(1500)
        assertEquals(emptyList<String>(), texts(f))
        showDay(f, DateUtils.addDays(today, 2))
        assertEquals(listOf("Daily"), texts(f))
    }

    @Test
    fun saveRefusesNoQuadrantNoRepeatDayAndAPastDate() {
        member()
        val f = openTodoTab()
        f.requireView().findViewById<View>(R.id.fab_add_task)!!.performClick()
        idleUntil(300)
        val d = dialog(f).requireView()
        d.findViewById<EditText>(R.id.settings_layout)!!.setText("Read")
        d.findViewById<View>(R.id.btn_save)!!.performClick()
        // With a title but no quadrant, save shows a toast and leaves the dialog open.
        assertEquals("请选择四象限分类", ShadowToast.getTextOfLatestToast())
        d.findViewById<RadioButton>(R.id.rb_important_urgent)!!.isChecked = true
        d.findViewById<CheckBox>(R.id.icon_view)!!.performClick()
        // With repeating on, clicking all seven day toggles leaves no repeat day selected.
        listOf(R.id.title_label, R.id.status_label, R.id.detail_label, R.id.summary_label, R.id.title_view, R.id.subtitle_label, R.id.value_label)
            .forEach { d.findViewById<View>(it)!!.performClick() }
        d.findViewById<View>(R.id.btn_save)!!.performClick()
        assertEquals("请至少选择一个重复日期", ShadowToast.getTextOfLatestToast())
        dialog(f).dismiss()
        // Selecting yesterday makes yesterday the new task's date, which save refuses.
        showDay(f, DateUtils.addDays(today, -1))
        f.requireView().findViewById<View>(R.id.fab_add_task)!!.performClick()
        fill(f, "Late")
        assertEquals("任务日期不能早于今天", ShadowToast.getTextOfLatestToast())
        assertFalse(texts(f).contains("Late"))
    }

    @Test
    fun aDownwardDragAtTheTabBarExpandsTheCalendar() {
        val f = openTodoTab()
        val root = f.requireView()
        val cal = root.findViewById<com.landevia.todo.view.CollapsibleCalendarView>(R.id.calendar_view)!!
        val tabs = root.findViewById<View>(R.id.tab_mode)!!
        // The on-screen y of the tab bar's bottom edge.
        val bottom = IntArray(2).also { tabs.getLocationOnScreen(it) }[1] + tabs.height
        // Calls the root's touch listener directly rather than dispatching events through the view
        // tree.
        val touch = org.robolectric.Shadows.shadowOf(root).onTouchListener
        val t = android.os.SystemClock.uptimeMillis()
        // A down at y 0 followed by a move to the tab bar's bottom is a downward drag down to the
        // bar, which should expand the calendar.
        listOf(android.view.MotionEvent.ACTION_DOWN to 0f, android.view.MotionEvent.ACTION_MOVE to bottom.toFloat())
            .forEach { (a, y) -> touch.onTouch(root, android.view.MotionEvent.obtain(t, t + 10, a, 10f, y, 0)) }
        assertTrue(cal.isExpanded)
    }

    @Test
    fun aRepeatEndPickedOnTheDateWheelEndsTheSeries() {
        member()
        val f = openTodoTab()
        f.requireView().findViewById<View>(R.id.fab_add_task)!!.performClick()
        idleUntil(300)
        val d = dialog(f)
        d.requireView().findViewById<CheckBox>(R.id.icon_view)!!.performClick()
        d.requireView().findViewById<View>(R.id.repeat_end_button)!!.performClick()
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        idleUntil(300)
        (d.childFragmentManager.findFragmentByTag("todo_repeat_end") as DialogFragment).requireView().findViewById<View>(R.id.btn_confirm)!!.performClick()
        idleUntil(300)
        fill(f, "Run")
        assertEquals(listOf("Run"), texts(f))
        showDay(f, DateUtils.addDays(today, 1))
        assertEquals(emptyList<String>(), texts(f))
    }

    @Test
    fun editsAOneOffTaskTurnsItIntoARepeatAndBack() {
        member()
        val f = openTodoTab()
        f.requireView().findViewById<View>(R.id.fab_add_task)!!.performClick()
        fill(f, "Once")
        rowMenu(f, "Once", 0)
        // Editing a one-off task just replaces its title.
        fill(f, "Twice")
        assertEquals(listOf("Twice"), texts(f))
        rowMenu(f, "Twice", 0)
        // Making it repeat on all seven days shows it tomorrow as well.
        fill(f, "Twice", (1..7).toSet())
        showDay(f, DateUtils.addDays(today, 1))
        assertEquals(listOf("Twice"), texts(f))
        showDay(f, today)
        rowMenu(f, "Twice", 0)
        idleUntil(300)
        // Unticks repeat before saving, turning the series back into a single task.
        dialog(f).requireView().findViewById<CheckBox>(R.id.icon_view)!!.performClick()
        fill(f, "Twice")
        // Neutral applies the change to the whole series, so tomorrow's occurrence disappears.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idleUntil(1500)
        assertEquals(listOf("Twice"), texts(f))
        showDay(f, DateUtils.addDays(today, 1))
        assertEquals(emptyList<String>(), texts(f))
    }
}
