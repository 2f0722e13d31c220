/*
 * Builds a delete-by-id or full-row update statement for the app_restrictions table, picked by the
 * mode fixed at construction. createQuery gives the SQL and bind fills its placeholders from one
 * entity by position, so the two must list columns in the same order.
 */
package app.todo.dao

import app.database.SupportStatement
import app.db.Database
import app.db.SingleInsertAdapter
import com.landevia.todo.model.AppRestrictionEntity

/** DELETE / UPDATE adapter for [AppRestrictionEntity]: mode 0 deletes by id, any other mode updates the whole row. */
class AppRestrictionDeleteOrUpdateAdapter(
    database: Database,
    val mode: Int,
) : SingleInsertAdapter<AppRestrictionEntity>(database) {
    /**
     * Mode 0 deletes; any other value, such as 1, updates. OR ABORT makes SQLite undo the
     * statement if a constraint fails.
     */
    override fun createQuery(): String = when (mode) {
        0 -> "DELETE FROM `app_restrictions` WHERE `id` = ?"
        else -> "UPDATE OR ABORT `app_restrictions` SET `id` = ?,`packageName` = ?,`appName` = ?,`appIcon` = ?,`listType` = ?,`category` = ?,`isSystemApp` = ?,`dailyLimitMinutes` = ?,`createdAt` = ? WHERE `id` = ?"
    }

    override fun bind(statement: SupportStatement, entity: AppRestrictionEntity) {
        when (mode) {
            0 -> statement.bindLong(1, entity.id.toLong())
            else -> {
                // The id fills both the first SET value and the WHERE key at index 10, so id 7
                // gives SET id = 7 and WHERE id = 7, leaving the key unchanged.
                statement.bindLong(1, entity.id.toLong())
                statement.bindText(2, entity.packageName)
                statement.bindText(3, entity.appName)
                val appIcon = entity.appIcon
                if (appIcon == null) statement.bindNull(4) else statement.bindText(4, appIcon)
                statement.bindLong(5, entity.listType.toLong())
                statement.bindText(6, entity.category)
                statement.bindLong(7, if (entity.isSystemApp) 1L else 0L)
                statement.bindLong(8, entity.dailyLimitMinutes.toLong())
                statement.bindLong(9, entity.createdAt)
                statement.bindLong(10, entity.id.toLong())
            }
        }
    }
}
