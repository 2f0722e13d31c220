/*
 * Keeps to-dos as a series row holding the rule plus one instance row per day. Readers observe a
 * day's instances, and ensureInstancesForDate writes any missing ones by testing each series with
 * occursOn. Edit methods rewrite the series through save, which stamps times and sets syncStatus
 * 1, then delete open instances so they are rebuilt under the new rule. Completed instances
 * survive rule changes, but updateSingleTask, deleteSeries and deleteFromDate remove them too.
 * updateRepeatTaskFromDate also freezes the old title and quadrant into snapshots.
 */
package com.landevia.todo.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.lockdown.DateUtils
import app.todo.dao.FocusPresetDao
import app.todo.dao.LockdownDao
import app.todo.dao.Rows
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.TodoInstance
import com.landevia.todo.model.TodoSeries
import com.landevia.todo.model.TodoWithInstance

/**
 * To-dos as series (the rule) and instances (one per day the rule falls on). A single task is a
 * series with empty repeatDays whose repeatStartDate is its day; repeatEndDate 0 means no end.
 */
class TodoRepository(
    val database: AppDatabase,
    val focusPresetDao: FocusPresetDao,
    val lockdownDao: LockdownDao,
    context: Context,
) {
    val seriesDao = database.todoSeriesDao()
    val instanceDao = database.todoInstanceDao()
    /**
     * Used for the by-id lookup in updateInstanceStatus.
     */
    private val instanceRows = Rows(database, "todo_instances", TodoInstance::class.java)

    fun getTasksByDate(date: Long): LiveData<List<TodoWithInstance>> {
        val day = DateUtils.startOfDay(date)
        // Reads stored instances only, so a repeat day shows nothing until ensureInstancesForDate
        // has written its instances.
        return instanceDao.observeActiveInstancesBetween(day, DateUtils.addDays(day, 1))
    }

    /** quadrant 0..3 is the grid index; TodoWithInstance.quadrant counts 1..4. */
    fun getTasksByQuadrant(date: Long, quadrant: Int): LiveData<List<TodoWithInstance>> =
        getTasksByDate(date).map { list -> list.filter { it.quadrant == quadrant + 1 } }

    private fun occursOn(s: TodoSeries, day: Long): Boolean {
        if (s.deletedAt != null) return false
        val start = DateUtils.startOfDay(s.repeatStartDate)
        // No repeat days means a single task, which occurs only on its start day whatever its end
        // date.
        if (s.repeatDays.isEmpty()) return start == day
        // An end of 0 means no end; otherwise start and end days are both inclusive, so an end at
        // Friday 15:00 still includes Friday.
        if (day < start || s.repeatEndDate > 0 && day > DateUtils.startOfDay(s.repeatEndDate)) return false
        // Weekday numbers must match the numbering DateUtils.weekday uses.
        return DateUtils.weekday(day) in parseDays(s.repeatDays)
    }

    /**
     * Tolerates spaces and non-numbers: "1, x,3" gives {1, 3}, and an empty string gives an empty
     * set.
     */
    private fun parseDays(days: String) = days.split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()

    /** Writes the missing instance of each series that falls on the date. */
    suspend fun ensureInstancesForDate(date: Long) {
        val day = DateUtils.startOfDay(date)
        // Any instance of a series that day skips it, which keeps repeated calls from writing
        // duplicates.
        val have = instanceDao.getInstancesBetween(day, DateUtils.addDays(day, 1)).map { it.series.id }.toSet()
        seriesDao.getAll().filter { it.id !in have && occursOn(it, day) }.forEach {
            instanceDao.insert(TodoInstance(seriesId = it.id, date = day))
        }
    }

    suspend fun updateInstanceStatus(instanceId: Long, completed: Boolean): Boolean {
        val instance = instanceRows.first("SELECT * FROM todo_instances WHERE id = ?", instanceId) ?: return false
        // Returns false when no row has the id; otherwise stamps syncStatus 1 and updatedAt, as
        // save does for series.
        instanceDao.update(instance.copy(isCompleted = completed, syncStatus = 1, updatedAt = System.currentTimeMillis()))
        return true
    }

    suspend fun createSingleTask(title: String, important: Boolean, urgent: Boolean, date: Long): Long {
        val day = DateUtils.startOfDay(date)
        // The instance is written at once so the task shows without ensureInstancesForDate; the
        // series id is returned.
        val id = seriesDao.insert(TodoSeries(title = title, important = important, urgent = urgent, repeatStartDate = day))
        instanceDao.insert(TodoInstance(seriesId = id, date = day))
        return id
    }

    /**
     * Repeat days are deduplicated and sorted, so [5, 1, 5] is stored as "1,5"; no instances are
     * written here.
     */
    suspend fun createRepeatTask(repeatStartDate: Long, repeatEndDate: Long, title: String, days: List<Int>, important: Boolean, urgent: Boolean): Long =
        seriesDao.insert(
            TodoSeries(
                title = title, important = important, urgent = urgent, repeatDays = days.distinct().sorted().joinToString(","),
                repeatStartDate = DateUtils.startOfDay(repeatStartDate), repeatEndDate = endOf(repeatEndDate),
            )
        )

    /**
     * Zero or negative stays 0, the no-end marker; other values are cut back to the start of their
     * day.
     */
    private fun endOf(end: Long) = if (end > 0) DateUtils.startOfDay(end) else 0L

    /**
     * Throws IllegalStateException when no series has the id, and the edit methods let it
     * propagate.
     */
    private suspend fun series(id: Long) = seriesDao.getById(id) ?: throw IllegalStateException("任务不存在")

    private suspend fun save(s: TodoSeries) {
        val now = System.currentTimeMillis()
        seriesDao.update(s.copy(lastModified = now, updatedAt = now, syncStatus = 1))
    }

    /** Drops the open instances from the day on, so they are written again by the new rule. */
    private suspend fun dropOpenInstancesFrom(seriesId: Long, day: Long) {
        instanceDao.getInstancesForSeries(seriesId).filter { it.date >= day && !it.isCompleted }.forEach { instanceDao.delete(it) }
    }

    suspend fun updateSingleTask(seriesId: Long, title: String, important: Boolean, urgent: Boolean, date: Long) {
        val day = DateUtils.startOfDay(date)
        save(series(seriesId).copy(title = title, important = important, urgent = urgent, repeatStartDate = day))
        // Every instance on another day is removed, completed ones included; the new day's
        // instance is left for ensureInstancesForDate to write.
        instanceDao.getInstancesForSeries(seriesId).filter { it.date != day }.forEach { instanceDao.delete(it) }
    }

    suspend fun convertSingleToRepeat(seriesId: Long, title: String, important: Boolean, urgent: Boolean, days: List<Int>, repeatStartDate: Long, repeatEndDate: Long) =
        updateRepeatTaskGlobally(seriesId, title, important, urgent, days, repeatStartDate, repeatEndDate)

    /** The series becomes a single task on date; the open instances from fromDate on go. */
    suspend fun convertRepeatToSingle(seriesId: Long, fromDate: Long, title: String, important: Boolean, urgent: Boolean, date: Long) {
        // fromDate and date differ in role: open instances go from fromDate on, while date becomes
        // the task's single day.
        save(series(seriesId).copy(title = title, important = important, urgent = urgent, repeatDays = "", repeatStartDate = DateUtils.startOfDay(date), repeatEndDate = 0L))
        dropOpenInstancesFrom(seriesId, DateUtils.startOfDay(fromDate))
    }

    suspend fun updateRepeatTaskGlobally(seriesId: Long, title: String, important: Boolean, urgent: Boolean, days: List<Int>, startDate: Long, repeatEndDate: Long) {
        save(
            series(seriesId).copy(
                title = title, important = important, urgent = urgent, repeatDays = days.distinct().sorted().joinToString(","),
                repeatStartDate = DateUtils.startOfDay(startDate), repeatEndDate = endOf(repeatEndDate),
            )
        )
        // Day 0 drops every open instance, past ones too; completed ones stay.
        dropOpenInstancesFrom(seriesId, 0L)
    }

    /** Same rule change for the whole series, keeping its start. */
    suspend fun updateRepeatTaskWithNewRules(seriesId: Long, repeatEndDate: Long, title: String, days: List<Int>, important: Boolean, urgent: Boolean) {
        updateRepeatTaskGlobally(seriesId, title, important, urgent, days, series(seriesId).repeatStartDate, repeatEndDate)
    }

    /**
     * Changes the series from fromDate on: earlier instances (written from today on) keep the old title and quadrant as
     * snapshots, later open ones are written again by the new rule starting at anchor.
     */
    suspend fun updateRepeatTaskFromDate(seriesId: Long, fromDate: Long, title: String, important: Boolean, urgent: Boolean, days: List<Int>, anchor: Long, repeatEndDate: Long) {
        val old = series(seriesId)
        val from = DateUtils.startOfDay(fromDate)
        // The days from today up to fromDate get their instances under the old rule before it moves.
        var day = maxOf(DateUtils.startOfDay(old.repeatStartDate), DateUtils.today())
        // This must come before save, because ensureInstancesForDate tests days against whatever
        // rule is stored.
        while (day < from) { ensureInstancesForDate(day); day = DateUtils.addDays(day, 1) }
        // Only instances without a snapshot get one, so a snapshot from an earlier split is kept.
        instanceDao.getInstancesForSeries(seriesId).filter { it.date < from && it.snapshotTitle == null }.forEach {
            instanceDao.update(it.copy(snapshotTitle = old.title, snapshotImportant = old.important, snapshotUrgent = old.urgent))
        }
        save(
            old.copy(
                title = title, important = important, urgent = urgent, repeatDays = days.distinct().sorted().joinToString(","),
                repeatStartDate = DateUtils.startOfDay(anchor),
                repeatEndDate = endOf(repeatEndDate),
            )
        )
        // Dropped after the save, so these days come back under the new rule.
        dropOpenInstancesFrom(seriesId, from)
    }

    /** Soft-deletes the series (kept for sync) and removes its instances. */
    suspend fun deleteSeries(seriesId: Long) {
        val s = seriesDao.getById(seriesId) ?: return
        save(s.copy(deletedAt = System.currentTimeMillis()))
        instanceDao.deleteBySeriesId(seriesId)
    }

    /** Ends the series the day before date and removes its instances from that day on. */
    suspend fun deleteFromDate(seriesId: Long, date: Long) {
        val s = seriesDao.getById(seriesId) ?: return
        val day = DateUtils.startOfDay(date)
        // Deleting from the start day or earlier removes the whole series.
        if (day <= DateUtils.startOfDay(s.repeatStartDate)) return deleteSeries(seriesId)
        // The series ends the previous day, so deleting from the 10th ends it on the 9th;
        // instances from the 10th on go even if completed.
        save(s.copy(repeatEndDate = DateUtils.addDays(day, -1)))
        instanceDao.getInstancesForSeries(seriesId).filter { it.date >= day }.forEach { instanceDao.delete(it) }
    }
}
