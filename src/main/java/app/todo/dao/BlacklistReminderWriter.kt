/*
 * Builds the delete or update statement for the blacklist_reminders table, chosen by mode, and
 * binds one entity into it. The adapter takes its SQL from createQuery and then calls bind for
 * each entity, so every bind index must match a placeholder in the query that mode selects.
 */
package app.todo.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.landevia.todo.model.BlacklistReminderEntity

/** mode 为 0 时按 id 删除，否则按 id 更新全部列 */
internal class BlacklistReminderWriter(
    db: RoomDatabase,
    private val mode: Int,
) : EntityDeletionOrUpdateAdapter<BlacklistReminderEntity>(db) {
    override fun createQuery(): String =
        when (mode) {
            // Mode 0 uses this single-placeholder delete. Every other value, such as 1 or -5,
            // falls to the update.
            0 -> "DELETE FROM `blacklist_reminders` WHERE `id` = ?"
            else -> "UPDATE OR ABORT `blacklist_reminders` SET `id` = ?,`minutes` = ?,`isEnabled` = ?,`isPreset` = ?,`createdAt` = ? WHERE `id` = ?"
        }

    override fun bind(
        statement: SupportSQLiteStatement,
        entity: BlacklistReminderEntity,
    ) {
        when (mode) {
            0 -> statement.bindLong(1, entity.id.toLong())
            else -> {
                statement.bindLong(1, entity.id.toLong())
                statement.bindLong(2, entity.minutes.toLong())
                statement.bindLong(3, if (entity.isEnabled) 1L else 0L)
                statement.bindLong(4, if (entity.isPreset) 1L else 0L)
                statement.bindLong(5, entity.createdAt)
                // Placeholder 6 is the WHERE id. Because id is also set to this same value, the
                // row keeps its key.
                statement.bindLong(6, entity.id.toLong())
            }
        }
    }
}
