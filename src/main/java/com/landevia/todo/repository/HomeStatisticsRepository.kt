package com.landevia.todo.repository

import android.content.Context
import com.landevia.todo.database.AppDatabase
import dao.ActivityLogDao
import dao.LockdownDao
import dao.PointsDao
import dao.SeriesDao
import dao.UsageStatsDao
import datetime.AppDateUtils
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

    /**
     * The field names do not match the DAO types they hold; each field is assigned in init from
     * the getter whose name matches its type.
     */
    private val pointsDao: LockdownDao
    private val entertainmentDao: ActivityLogDao
    private val focusDao: PointsDao
    private val habitDao: SeriesDao
    private val taskDao: UsageStatsDao

    init {
        // Uses the application context so the repository does not hold on to an Activity.
        val database = AppDatabase.getInstance(context.applicationContext)
        pointsDao = database.getLockdownDao()
        entertainmentDao = database.getActivityLogDao()
        focusDao = database.getPointsDao()
        habitDao = database.getSeriesDao()
        taskDao = database.getUsageStatsDao()
    }

    private val context = context.applicationContext
    /**
     * Formats dates in AppDateUtils.timeZone, so "today" keys match stored dates even when the
     * device zone differs. SimpleDateFormat is not thread-safe, and these calls share one instance
     * across IO threads.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
        timeZone = AppDateUtils.timeZone
    }

    suspend fun getCurrentPoints(): Int = withContext(Dispatchers.IO) {
        pointsDao.getCurrentPoints()
    }

    suspend fun getEntertainmentUsedAndBalanceMinutes(): Pair<Int, Int> = withContext(Dispatchers.IO) {
        // The date is recomputed on every call, so a repository kept past midnight reports the new
        // day.
        val today = dateFormat.format(Date())
        val usedMinutes = entertainmentDao.getUsedMinutesByDate(today)
        val balanceMinutes = entertainmentDao.getBalanceMinutes()
        Pair(usedMinutes, balanceMinutes)
    }

    suspend fun getFocusTodayMinutes(): Int = withContext(Dispatchers.IO) {
        val today = dateFormat.format(Date())
        focusDao.getTotalMinutesByDate(today)
    }

    suspend fun getHabitTodayStats(): Pair<Int, Int> = withContext(Dispatchers.IO) {
        val today = dateFormat.format(Date())
        // Returns completed first and total second, for example (3, 5) means 3 of 5 done.
        Pair(habitDao.getCompletedCountByDate(today), habitDao.getTotalCountByDate(today))
    }

    suspend fun getTaskTodayStats(): Pair<Int, Int> = withContext(Dispatchers.IO) {
        val today = dateFormat.format(Date())
        Pair(taskDao.getCompletedCountByDate(today), taskDao.getTotalCountByDate(today))
    }

}
