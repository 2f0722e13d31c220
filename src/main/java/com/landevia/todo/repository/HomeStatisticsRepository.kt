/*
 * Gathers the home screen's daily figures from several DAOs of the shared AppDatabase and from
 * entertainment-session state. Each public method switches to Dispatchers.IO and returns one
 * number or a (done, total) pair, falling back to zero when no row exists. The DAOs are fetched
 * once in init from the application context.
 */
package com.landevia.todo.repository

import android.content.Context
import com.landevia.todo.database.AppDatabase
import app.lockdown.DateUtils as AppDateUtils
import app.todo.dao.HabitCheckInRecordDaoImpl
import app.todo.dao.HabitDao
import app.todo.dao.LockdownDao
import app.todo.dao.TodoInstanceDao
import app.todo.dao.UserPointsDao
import com.landevia.todo.utils.EntertainmentLimitManager
import session.EntertainmentSessionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 主页统计数据聚合 Repository
 * 负责聚合多个数据源的统计数据，供主页使用
 */
class HomeStatisticsRepository(context: Context) {

    private val pointsDao: UserPointsDao
    private val focusDao: LockdownDao
    private val habitDao: HabitDao
    private val checkInDao: HabitCheckInRecordDaoImpl
    private val taskDao: TodoInstanceDao

    init {
        val database = AppDatabase.getInstance(context.applicationContext)
        pointsDao = database.userPointsDao()
        focusDao = database.lockdownRecordDao()
        habitDao = database.habitDao()
        checkInDao = database.habitCheckInDao()
        taskDao = database.todoInstanceDao()
    }

    /**
     * Declared after init, so init reads the constructor parameter directly. This field is only
     * used later, by getEntertainmentUsedAndBalanceMinutes.
     */
    private val context = context.applicationContext
    /**
     * Formats dates in AppDateUtils.timeZone, so "today" keys match stored dates even when the
     * device zone differs; one instance per call, as SimpleDateFormat is not thread-safe.
     */
    private val dateFormat get() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
        timeZone = AppDateUtils.timeZone
    }

    suspend fun getCurrentPoints(): Int = withContext(Dispatchers.IO) {
        pointsDao.get()?.totalPoints ?: 0
    }

    suspend fun getEntertainmentUsedAndBalanceMinutes(): Pair<Int, Int> = withContext(Dispatchers.IO) {
        // Integer division truncates, so 119 seconds counts as 1 minute.
        val usedMinutes = (EntertainmentSessionState.usedSeconds / 60).toInt()
        // Remaining milliseconds are floored to whole minutes and clamped at zero: 90_000 ms gives
        // 1, and a negative remainder gives 0.
        val balanceMinutes = (EntertainmentLimitManager.getRemainingMs(context) / 60_000L).toInt().coerceAtLeast(0)
        Pair(usedMinutes, balanceMinutes)
    }

    suspend fun getFocusTodayMinutes(): Int = withContext(Dispatchers.IO) {
        val today = dateFormat.format(Date())
        // The same date is passed as start and end to cover only today, and every returned row's
        // totalMinutes is summed.
        focusDao.getDailyLockdownFocusMinutes(today, today, null).sumOf { it.totalMinutes }
    }

    suspend fun getHabitTodayStats(): Pair<Int, Int> = withContext(Dispatchers.IO) {
        val today = AppDateUtils.today()
        val habits = habitDao.getAllHabits()
        // Runs one check-in lookup per habit. With 5 habits and 3 of them having a record for
        // today, the result is (3, 5).
        Pair(habits.count { checkInDao.getRecordByHabitAndDate(it.id, today) != null }, habits.size)
    }

    suspend fun getTaskTodayStats(): Pair<Int, Int> = withContext(Dispatchers.IO) {
        val today = AppDateUtils.today()
        // Only the first stats row is used; with no row the result is (0, 0).
        val stats = taskDao.getDailyTaskStats(today, today).firstOrNull()
        Pair(stats?.completed ?: 0, stats?.total ?: 0)
    }

}
