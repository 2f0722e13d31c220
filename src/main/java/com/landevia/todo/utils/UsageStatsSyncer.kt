/*
 * Refreshes the usage table through AppLoader, then sums today's rows for blacklisted packages.
 */
package com.landevia.todo.utils

import android.content.Context
import app.lockdown.DateUtils
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.loadBlacklist
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Brings today's usage rows up to date from the system's usage events. */
object UsageStatsSyncer {
    suspend fun syncUsageStats(context: Context) = AppLoader.updateUsageStatsToDatabase(context)

    /** Syncs, then returns today's total use of the blacklisted apps in ms. */
    suspend fun syncUsage(context: Context): Long {
        syncUsageStats(context)
        // Builds today's key as yyyy-MM-dd in DateUtils.timeZone, the form the rows are looked up
        // by.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = DateUtils.timeZone }.format(Date())
        val blacklist = loadBlacklist(context)
        // Rows for packages not on the blacklist are dropped; with no matching rows the sum is 0.
        return AppDatabase.getInstance(context).appUsageStatsDao().getUsageStatsByDate(today).filter { it.packageName in blacklist }.sumOf { it.usageTimeMs }
    }
}
