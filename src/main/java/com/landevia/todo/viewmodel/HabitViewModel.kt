/*
 * Backs the habit screens with Room data and records, cancels and edits habit check-ins. Each
 * action launches on the IO dispatcher in viewModelScope. It reads and writes habits through
 * habitDao and per-day records through habitDaoAlt, then calls scheduleDebouncedSync. Check-in and
 * cancel keep streak, value and total counters on the habit row in step with the record table.
 * Callbacks switch back to the main dispatcher before they run.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.LandeViaApplication
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.HabitCheckInRecordEntity
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.utils.HabitWindowReminderManager
import app.lockdown.DateUtils
import app.todo.dao.HabitCheckInRecordDaoImpl
import app.todo.dao.HabitDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 习惯打卡 ViewModel
 */
class HabitViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast assumes the manifest application class is LandeViaApplication; any other Application
     * fails here with ClassCastException.
     */
    private val database: AppDatabase = (application as LandeViaApplication).database
    private val habitDao: HabitDao = database.habitDao()
    val habitDaoAlt: HabitCheckInRecordDaoImpl = database.habitCheckInDao()


    // 防抖配置
    private val debounceDelayMillis = 2000L // 2秒防抖延迟
    /**
     * Holds the single pending debounce job, so a newer call can cancel an older one.
     */
    private var debounceJob: Job? = null

    val habits: LiveData<List<HabitEntity>> = habitDao.allHabits

    /**
     * Each call cancels the previous job and starts a new one that only waits out the delay, so a
     * burst of edits leaves just one pending job.
     */
    private fun scheduleDebouncedSync() {
        debounceJob?.cancel()
        debounceJob = viewModelScope.launch(Dispatchers.IO) {
            delay(debounceDelayMillis)
        }
    }

    /**
     * 将 "HH:mm" 格式的时间转换为分钟数，无法解析时返回 0
     */
    private fun parseTimeToMinutes(time: String?): Int {
        if (time.isNullOrEmpty()) return 0
        val parts = time.split(":")
        if (parts.size != 2) return 0
        val hours = parts[0].toIntOrNull() ?: return 0
        val minutes = parts[1].toIntOrNull() ?: return 0
        return hours * 60 + minutes
    }

    // ==================== 打卡相关操作 ====================

    /**
     * 习惯打卡: records today's check-in and updates the habit; reports whether today's goal is met.
     */
    fun checkIn(date: String, habitId: Int, callback: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val habit = habitDao.getHabitById(habitId) ?: return@launch
            val today = DateUtils.todayStartTimeMs()
            val now = System.currentTimeMillis()
            // The record is stamped with today's start time, not the current instant, so all of a
            // day's records share one checkInDate.
            habitDaoAlt.insertRecord(HabitCheckInRecordEntity(habitId = habitId, checkInDate = today, checkInValue = habit.increment, habitNameSnapshot = habit.name))
            val last = habit.lastCheckInDate
            // lastCheckInDate holds the actual check-in instant, so any time at or after today's
            // midnight counts as already done today.
            val doneToday = last != null && last >= today
            // The streak goes on from yesterday, restarts after a gap, and counts a day once.
            val streak = when { doneToday -> habit.currentStreak; last != null && last >= today - 86400000L -> habit.currentStreak + 1; else -> 1 }
            // Example: with increment 2, a habit already at 3 today goes to 5, while the first
            // check-in of a day starts from 0 and gives 2.
            val value = (if (doneToday) habit.currentValue else 0) + habit.increment
            habitDao.update(habit.copy(lastCheckInDate = now, currentValue = value, totalCheckIns = habit.totalCheckIns + 1,
                currentStreak = streak, bestStreak = maxOf(habit.bestStreak, streak), syncStatus = 1, updatedAt = now))
            scheduleDebouncedSync()
            // Only "amount" habits compare against targetValue. Every other habit type reports the
            // goal met after any check-in.
            withContext(Dispatchers.Main) { callback(habit.habitType != "amount" || value >= habit.targetValue) }
        }
    }

    /**
     * 取消打卡: deletes the record and takes its check-in back from the habit.
     */
    fun cancelCheckIn(recordId: Int, callback: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // A missing record or a missing habit ends the call with callback(false) and changes
            // nothing.
            val record = habitDaoAlt.rows.first("SELECT * FROM habit_check_in_records WHERE id = ?", recordId)
            val habit = record?.let { habitDao.getHabitById(it.habitId) }
            if (record == null || habit == null) {
                withContext(Dispatchers.Main) { callback(false) }
                return@launch
            }
            habitDaoAlt.deleteById(recordId)
            val today = DateUtils.todayStartTimeMs()
            // The record is deleted before this query, so left holds only the records of today
            // that remain.
            val left = habitDaoAlt.getRecordsInRange(habit.id, today, today + 86400000L)
            val now = System.currentTimeMillis()
            habitDao.update(habit.copy(
                lastCheckInDate = left.maxOfOrNull { it.createdAt } ?: habitDaoAlt.getRecordsInRange(habit.id, 0L, today - 1).maxOfOrNull { it.createdAt },
                currentValue = maxOf(0, habit.currentValue - record.checkInValue), totalCheckIns = maxOf(0, habit.totalCheckIns - 1),
                currentStreak = if (left.isEmpty()) maxOf(0, habit.currentStreak - 1) else habit.currentStreak, syncStatus = 1, updatedAt = now))
            scheduleDebouncedSync()
            withContext(Dispatchers.Main) { callback(true) }
        }
    }

    fun delete(habit: HabitEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            habitDao.delete(habit)
            scheduleDebouncedSync()
        }
    }

    fun insert(habit: HabitEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            val id = habitDao.insert(habit)
            // insert returns the new row id, which is copied in so that the reminder is scheduled
            // for the stored id rather than the id passed in.
            HabitWindowReminderManager.scheduleReminder(getApplication(), habit.copy(id = id.toInt()))
            scheduleDebouncedSync()
        }
    }

    fun update(habit: HabitEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            habitDao.update(habit)
            HabitWindowReminderManager.scheduleReminder(getApplication(), habit)
            scheduleDebouncedSync()
        }
    }

}
