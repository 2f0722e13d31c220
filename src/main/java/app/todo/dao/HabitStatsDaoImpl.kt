/*
 * Runs fixed SQL against app_usage_stats through one Rows helper, with each row keyed by package
 * name and a date string. The two update methods change only rows that already exist, so a new
 * package and date pair needs insert first; otherwise they match no row.
 */
package app.todo.dao

import androidx.room.RoomDatabase
import com.landevia.todo.model.AppUsageStatsEntity

/** Data access for the `app_usage_stats` table. */
class HabitStatsDaoImpl(val database: RoomDatabase) {
    val rows = Rows(database, "app_usage_stats", AppUsageStatsEntity::class.java)

    suspend fun getUsageStatsByDate(date: String): List<AppUsageStatsEntity> {
        return rows.list("SELECT * FROM app_usage_stats WHERE date = ? ORDER BY usageTimeMs DESC", date)
    }

    suspend fun getUsageStatsByPackageAndDate(packageName: String, date: String): AppUsageStatsEntity? {
        return rows.first("SELECT * FROM app_usage_stats WHERE packageName = ? AND date = ? LIMIT 1", packageName, date)
    }

    /**
     * Both bounds are inclusive, and the dates are compared as text, so they order correctly only
     * in a zero-padded year-month-day form.
     */
    suspend fun getStatsInRange(packageName: String, startDate: String, endDate: String): List<AppUsageStatsEntity> =
        rows.list("SELECT * FROM app_usage_stats WHERE packageName = ? AND date >= ? AND date <= ? ORDER BY date ASC", packageName, startDate, endDate)

    suspend fun insert(stats: AppUsageStatsEntity): Long = rows.insert(stats)

    /**
     * Replaces the stored total, while addUsage below adds deltaMs to it. For example, 5000 stored
     * plus a delta of 1200 gives 6200.
     */
    suspend fun setUsage(packageName: String, date: String, usageTimeMs: Long, now: Long) =
        rows.exec("UPDATE app_usage_stats SET usageTimeMs = ?, lastUpdatedAt = ? WHERE packageName = ? AND date = ?", usageTimeMs, now, packageName, date)

    suspend fun addUsage(packageName: String, date: String, deltaMs: Long, now: Long) =
        rows.exec("UPDATE app_usage_stats SET usageTimeMs = usageTimeMs + ?, lastUpdatedAt = ? WHERE packageName = ? AND date = ?", deltaMs, now, packageName, date)

    /**
     * The comparison is strict, so rows dated exactly on the given date are kept.
     */
    suspend fun deleteBefore(date: String) = rows.exec("DELETE FROM app_usage_stats WHERE date < ?", date)
}
