/*
 * Checks the home statistics cards and their edit dialog on a HomeFragment attached to a bare
 * activity. Seeded habits, a check-in and a focus record feed the view model's statisticsDataLive
 * map, keyed by StatisticsType. The choice saved from the dialog must come back through
 * selectedStatistics, both on the live view model and on a newly built one.
 */
package com.landevia.todo.home

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.lockdown.DateUtils
import com.landevia.todo.AppTestSupport
import com.landevia.todo.HomeFragment
import com.landevia.todo.R
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.dialog.StatisticsEditDialog
import com.landevia.todo.model.HabitCheckInRecordEntity
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.model.LockDownRecordEntity
import com.landevia.todo.model.StatisticsType
import com.landevia.todo.model.StatisticsType.*
import com.landevia.todo.viewmodel.HomeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeStatisticsTest {
    @After
    fun close() = AppTestSupport.closeDatabase()

    @Test
    fun cardsShowTodayAndTheEditDialogKeepsFourTypes() {
        val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
        runBlocking {
            val id = db.habitDao().insert(HabitEntity(name = "Run")).toInt()
            db.habitDao().insert(HabitEntity(name = "Read"))
            // Only the first of the two habits is checked in today, so HABIT_TODAY reads 1/2.
            db.habitCheckInDao().insertRecord(HabitCheckInRecordEntity(habitId = id, checkInDate = DateUtils.today()))
            // A 25-minute focus session today, of any source, counts on the home card.
            db.lockdownRecordDao().insert(LockDownRecordEntity(startAt = System.currentTimeMillis() - 60_000, endAt = System.currentTimeMillis(), duration = 25, unlockCount = 0, source = "focus"))
        }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = HomeFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Blocks until the background load has filled the map; the focus value and card count are
        // read only after it.
        AppTestSupport.waitFor("today's habits") { fragment.homeViewModel.statisticsDataLive.value?.get(HABIT_TODAY) == "1/2" }
        assertEquals("25m", fragment.homeViewModel.statisticsDataLive.value!![FOCUS_TODAY])
        // Four cards, one for each type chosen by default.
        assertEquals(4, fragment.binding.recyclerView.adapter!!.itemCount)

        fragment.binding.statisticsEdit.performClick()
        AppTestSupport.idleUntil(300)
        val dialog = activity.supportFragmentManager.findFragmentByTag("StatisticsEditDialog") as StatisticsEditDialog
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_statistics_options)!!
        val confirm = dialog.requireView().findViewById<View>(R.id.btn_confirm)!!
        // Robolectric lays out nothing until asked, so each lookup measures and lays out the list
        // first; the adapter position is the enum ordinal, so rows must follow StatisticsType
        // order.
        fun row(type: StatisticsType): View {
            list.measure(0, 0); list.layout(0, 0, 1000, 3000)
            return list.findViewHolderForAdapterPosition(type.ordinal)!!.itemView
        }
        // A fifth type is refused while four are chosen.
        row(ENTERTAINMENT_USED).performClick()
        assertEquals(setOf(TASK_TODAY, HABIT_TODAY, FOCUS_TODAY, POINTS), dialog.selectedTypes)
        // Dropping POINTS leaves three and disables confirm; together with the refused fifth type,
        // only exactly four can be saved.
        row(POINTS).performClick()
        assertFalse(confirm.isEnabled)
        row(ENTERTAINMENT_USED).performClick()
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        AppTestSupport.idleUntil(300)

        val chosen = listOf(TASK_TODAY, HABIT_TODAY, FOCUS_TODAY, ENTERTAINMENT_USED)
        assertEquals(chosen, fragment.homeViewModel.selectedStatistics.value)
        // A new HomeViewModel reads the same list, so the choice outlives the fragment's view
        // model.
        assertEquals(chosen, HomeViewModel(RuntimeEnvironment.getApplication()).selectedStatistics.value)
    }
}
