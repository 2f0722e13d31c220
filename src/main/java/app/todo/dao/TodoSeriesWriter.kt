package app.todo.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.sqlite.db.SupportSQLiteStatement
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.TodoSeries

/** mode 为 0 时按 id 删除，否则按 id 更新全部列 */
internal class TodoSeriesWriter(
    db: AppDatabase,
    private val mode: Int,
) : EntityDeletionOrUpdateAdapter<TodoSeries>(db) {
    override fun createQuery(): String =
        when (mode) {
            // Mode 0 deletes by id. Any other mode rewrites all fourteen columns.
            0 -> "DELETE FROM `todo_series` WHERE `id` = ?"
            else -> "UPDATE OR ABORT `todo_series` SET `id` = ?,`title` = ?,`important` = ?,`urgent` = ?,`repeatDays` = ?,`repeatStartDate` = ?,`repeatEndDate` = ?,`createdAt` = ?,`lastModified` = ?,`sync_status` = ?,`updated_at` = ?,`server_id` = ?,`sync_client_id` = ?,`deleted_at` = ? WHERE `id` = ?"
        }

    override fun bind(
        statement: SupportSQLiteStatement,
        entity: TodoSeries,
    ) {
        when (mode) {
            0 -> statement.bindLong(1, entity.id)
            else -> {
                // Index 1 sets id to its current value, and index 15 matches on that same id, so
                // the key stays the same.
                statement.bindLong(1, entity.id)
                statement.bindString(2, entity.title)
                statement.bindLong(3, if (entity.important) 1L else 0L)
                statement.bindLong(4, if (entity.urgent) 1L else 0L)
                statement.bindString(5, entity.repeatDays)
                statement.bindLong(6, entity.repeatStartDate)
                statement.bindLong(7, entity.repeatEndDate)
                statement.bindLong(8, entity.createdAt)
                statement.bindLong(9, entity.lastModified)
                statement.bindLong(10, entity.syncStatus.toLong())
                statement.bindLong(11, entity.updatedAt)
                val sid = entity.serverId
                if (sid == null) statement.bindNull(12) else statement.bindString(12, sid)
                val cid = entity.syncClientId
                if (cid == null) statement.bindNull(13) else statement.bindLong(13, cid)
                val deletedAt = entity.deletedAt
                // A null deletedAt binds NULL, which marks the series as live. A timestamp here
                // makes observeActiveInstancesBetween, which keeps only deleted_at IS NULL, drop
                // its instances.
                if (deletedAt == null) statement.bindNull(14) else statement.bindLong(14, deletedAt)
                statement.bindLong(15, entity.id)
            }
        }
    }
}
