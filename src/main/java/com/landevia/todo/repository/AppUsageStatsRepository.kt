package com.landevia.todo.repository

import android.content.Context
import app.lockdown.DateUtils
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.AppUsageStatsEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * App usage statistics repository
 */
class AppUsageStatsRepository(context: Context) {
    private val usageStatsDao = AppDatabase
        .getInstance(context)
        .appUsageStatsDao()

    /**
     * Get today's usage statistics for single app (suspend function for coroutines)
     */
    suspend fun getTodayStatsSync(packageName: String): AppUsageStatsEntity? = withContext(Dispatchers.IO) {
        // The date is read on every call, so a call made after midnight looks up the new day's
        // row. The result is null when that day has no row.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = DateUtils.timeZone }.format(Date())
        usageStatsDao.getUsageStatsByPackageAndDate(packageName, today)
    }

    /**
     * Get weekly usage statistics for single app (suspend function for coroutines)
     */
    suspend fun getWeeklyStatsForPackage(packageName: String, startDate: String, endDate: String): List<AppUsageStatsEntity> = withContext(Dispatchers.IO) {
        // Both dates are passed as strings straight to the DAO, which decides how the range bounds
        // are applied.
        usageStatsDao.getStatsInRange(packageName, startDate, endDate)
    }

    /** All apps' rows for a day (yyyy-MM-dd), most used first. */
    suspend fun getTodayStats(date: String): List<AppUsageStatsEntity> = usageStatsDao.getUsageStatsByDate(date)
}
