package app.todo.dao

import android.os.CancellationSignal
import app.db.QueryStatement
import app.db.RoomDatabase
import shared.EntityInsertAdapter

/**
 * DAO for app_usage_stats. Only usageStatsAdapter and dailyStatsAdapter are kept as fields.
 */
class HabitStatsDaoImpl(val database: RoomDatabase) {
    val usageStatsAdapter: EntityInsertAdapter
    val dailyStatsAdapter: AppUsageStatsStatement

    init {
        this.usageStatsAdapter = EntityInsertAdapter(this, database, 8)
        AppUsageStatsDeleteOrUpdateAdapter(database, 0)
        AppUsageStatsDeleteOrUpdateAdapter(database, 1)
        AppUsageStatsStatement(database, 0)
        AppUsageStatsStatement(database, 1)
        AppUsageStatsStatement(database, 2)
        AppUsageStatsStatement(database, 3)
        dailyStatsAdapter = AppUsageStatsStatement(database, 4)
        AppUsageStatsStatement(database, 5)
    }

    /**
     * Ordered by usageTimeMs descending, so the most-used app for the date comes first.
     */
    suspend fun getUsageStatsByDate(date: String): Any? {
        val _statement: QueryStatement = QueryStatement.acquire(
            1, "SELECT * FROM app_usage_stats WHERE date = ? ORDER BY usageTimeMs DESC"
        )
        _statement.bindString(1, date)
        val _cancellationSignal: CancellationSignal = CancellationSignal()
        return androidx.room.a_2.b(
            database, _cancellationSignal,
            AppUsageStatsCallable(this, _statement, 0)
        )
    }

    /**
     * LIMIT 1 returns at most one row for a package and date pair.
     */
    suspend fun getUsageStatsByPackageAndDate(packageName: String, date: String): Any? {
        val _statement: QueryStatement = QueryStatement.acquire(
            2, "SELECT * FROM app_usage_stats WHERE packageName = ? AND date = ? LIMIT 1"
        )
        _statement.bindString(1, packageName)
        _statement.bindString(2, date)
        val _cancellationSignal: CancellationSignal = CancellationSignal()
        return androidx.room.a_2.b(
            database, _cancellationSignal,
            AppUsageStatsCallable(this, _statement, 1)
        )
    }
}
