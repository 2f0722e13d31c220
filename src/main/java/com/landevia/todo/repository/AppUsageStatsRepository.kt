package com.landevia.todo.repository

import android.content.Context
import com.landevia.todo.database.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * App usage statistics repository
 */
internal class AppUsageStatsRepository(context: Context) {
    private val usageStatsDao = AppDatabase
        .getInstance(context)
        .getReminderDao()

    /**
     * Get today's usage statistics for single app (suspend function for coroutines)
     */
    suspend fun getTodayStatsSync(packageName: String): AppUsageStatsEntity? = withContext(Dispatchers.IO) {
        // The date is read on every call, so a call made after midnight looks up the new day's
        // row. The result is null when that day has no row.
        val today = getTodayDateString()
        usageStatsDao.getStatsByPackageAndDate(packageName, today)
    }

    /**
     * Get weekly usage statistics for single app (suspend function for coroutines)
     */
    suspend fun getWeeklyStatsForPackage(packageName: String, startDate: String, endDate: String): List<AppUsageStatsEntity> = withContext(Dispatchers.IO) {
        // Both dates are passed as strings straight to the DAO, which decides how the range bounds
        // are applied.
        usageStatsDao.getStatsInRangeSync(packageName, startDate, endDate)
    }
}
