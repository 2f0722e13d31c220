/*
 * Builds a delete-by-id or full-row update statement for app_usage_stats, chosen by the
 * constructor's mode; createQuery and bind must keep the same column order, since bind fills
 * placeholders by position.
 */
package app.todo.dao

import app.database.SupportStatement
import app.db.Database
import app.db.SingleInsertAdapter
import com.landevia.todo.model.AppUsageStatsEntity

/** DELETE / UPDATE adapter for [AppUsageStatsEntity]: mode 0 deletes by id, any other mode updates the whole row. */
class AppUsageStatsDeleteOrUpdateAdapter(
    database: Database,
    val mode: Int,
) : SingleInsertAdapter<AppUsageStatsEntity>(database) {
    /**
     * Mode 0 deletes; every other mode updates, and OR ABORT undoes the statement on a constraint
     * failure.
     */
    override fun createQuery(): String = when (mode) {
        0 -> "DELETE FROM `app_usage_stats` WHERE `id` = ?"
        else -> "UPDATE OR ABORT `app_usage_stats` SET `id` = ?,`packageName` = ?,`date` = ?,`usageTimeMs` = ?,`lastUpdatedAt` = ? WHERE `id` = ?"
    }

    override fun bind(statement: SupportStatement, entity: AppUsageStatsEntity) {
        when (mode) {
            0 -> statement.bindLong(1, entity.id.toLong())
            else -> {
                // Index 1 and index 6 both take the id, so the row is matched and rewritten under
                // the same key.
                statement.bindLong(1, entity.id.toLong())
                statement.bindText(2, entity.packageName)
                statement.bindText(3, entity.date)
                statement.bindLong(4, entity.usageTimeMs)
                statement.bindLong(5, entity.lastUpdatedAt)
                statement.bindLong(6, entity.id.toLong())
            }
        }
    }
}
