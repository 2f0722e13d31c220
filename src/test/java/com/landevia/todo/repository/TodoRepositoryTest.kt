package com.landevia.todo.repository

import app.lockdown.DateUtils
import com.landevia.todo.database.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TodoRepositoryTest {
    /**
     * The database and repository are lazy, so they are built on first use inside a test after
     * Robolectric has set up the application.
     */
    private val db by lazy { AppDatabase.getInstance(RuntimeEnvironment.getApplication()) }
    private val repo by lazy { TodoRepository(db, db.focusPresetDao(), db.lockdownRecordDao(), RuntimeEnvironment.getApplication()) }
    private val monday = DateUtils.startOfDay(1767571200000L + 3_600_000L) // 2026-01-05, a Monday

    @After
    fun close() {
        com.landevia.todo.AppTestSupport.closeDatabase()
    }

    private suspend fun titlesOn(day: Long): List<String> {
        repo.ensureInstancesForDate(day)
        // The range runs from the day to the next day's start. Rows whose series has deletedAt set
        // are dropped, so soft deletes show up as missing titles.
        return db.todoInstanceDao().getInstancesBetween(day, DateUtils.addDays(day, 1)).filter { it.series.deletedAt == null }.map { it.title }
    }

    @Test
    fun weeklyRepeatFallsOnItsDaysAndEditsKeepHistory() = runBlocking {
        assertEquals(1, DateUtils.weekday(monday))
        // listOf(1, 3) are weekday numbers in DateUtils.weekday terms. Since the Monday reads 1,
        // the task falls on Monday and on Wednesday, two days later.
        val id = repo.createRepeatTask(monday, 0L, "Run", listOf(1, 3), true, false)
        assertEquals(listOf("Run"), titlesOn(monday))
        assertEquals(emptyList<String>(), titlesOn(DateUtils.addDays(monday, 1)))
        assertEquals(listOf("Run"), titlesOn(DateUtils.addDays(monday, 2)))
        // From the next Monday on the task is renamed; the first Monday keeps its old title.
        val next = DateUtils.addDays(monday, 7)
        // Besides the new title, the days shrink to listOf(1), so the Wednesday after next is
        // expected to be empty.
        repo.updateRepeatTaskFromDate(id, next, "Swim", true, false, listOf(1), monday, 0L)
        assertEquals(listOf("Run"), titlesOn(monday))
        assertEquals(listOf("Swim"), titlesOn(next))
        assertEquals(emptyList<String>(), titlesOn(DateUtils.addDays(next, 2)))
        // A global update also rewrites the first Monday, which the final assertion shows still
        // reads "Walk" after the later dates are deleted.
        repo.updateRepeatTaskGlobally(id, "Walk", false, false, listOf(1), monday, 0L)
        assertEquals(listOf("Walk"), titlesOn(next))
        // Removes occurrences from next onward only, and earlier days keep theirs.
        repo.deleteFromDate(id, next)
        assertEquals(emptyList<String>(), titlesOn(next))
        assertEquals(listOf("Walk"), titlesOn(monday))
    }

    @Test
    fun singleTaskCompletesAndDeletes() = runBlocking {
        // The timestamp is 5000 ms after midnight, yet the instance date equals monday, so the
        // repository stores the start of the day.
        val id = repo.createSingleTask("Buy milk", false, true, monday + 5000)
        val instance = db.todoInstanceDao().getInstancesForSeries(id).single()
        assertEquals(monday, instance.date)
        assertTrue(repo.updateInstanceStatus(instance.id, true))
        // An id that matches no instance makes the update report false instead of throwing.
        assertFalse(repo.updateInstanceStatus(-1, true))
        assertTrue(db.todoInstanceDao().getInstancesForSeries(id).single().isCompleted)
        repo.deleteSeries(id)
        assertEquals(emptyList<String>(), titlesOn(monday))
    }
}
