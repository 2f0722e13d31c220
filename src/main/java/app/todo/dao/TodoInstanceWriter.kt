package app.todo.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.landevia.todo.model.TodoInstance

/** mode 为 0 时按 id 删除，否则按 id 更新全部列 */
internal class TodoInstanceWriter(
    db: RoomDatabase,
    private val mode: Int,
) : EntityDeletionOrUpdateAdapter<TodoInstance>(db) {
    override fun createQuery(): String =
        when (mode) {
            // Mode 0 gives this id-only delete. Any other mode gives the full update.
            0 -> "DELETE FROM `todo_instances` WHERE `id` = ?"
            else -> "UPDATE OR ABORT `todo_instances` SET `id` = ?,`seriesId` = ?,`date` = ?,`isCompleted` = ?,`createdAt` = ?,`snapshotTitle` = ?,`snapshotImportant` = ?,`snapshotUrgent` = ?,`sync_status` = ?,`updated_at` = ?,`server_id` = ?,`sync_client_id` = ? WHERE `id` = ?"
        }

    override fun bind(
        statement: SupportSQLiteStatement,
        entity: TodoInstance,
    ) {
        when (mode) {
            0 -> statement.bindLong(1, entity.id)
            else -> {
                // Index 1 rewrites id with its own value. Index 13 matches the same id, so the key
                // is unchanged.
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.seriesId)
                statement.bindLong(3, entity.date)
                statement.bindLong(4, if (entity.isCompleted) 1L else 0L)
                statement.bindLong(5, entity.createdAt)
                val title = entity.snapshotTitle
                if (title == null) statement.bindNull(6) else statement.bindString(6, title)
                val important = entity.snapshotImportant
                // The snapshot flags have three states: null stays NULL, while true and false
                // become 1 and 0.
                if (important == null) statement.bindNull(7) else statement.bindLong(7, if (important) 1L else 0L)
                val urgent = entity.snapshotUrgent
                if (urgent == null) statement.bindNull(8) else statement.bindLong(8, if (urgent) 1L else 0L)
                statement.bindLong(9, entity.syncStatus.toLong())
                statement.bindLong(10, entity.updatedAt)
                val sid = entity.serverId
                if (sid == null) statement.bindNull(11) else statement.bindString(11, sid)
                val cid = entity.syncClientId
                // A null syncClientId binds NULL, so this update clears any stored client id
                // rather than keeping it.
                if (cid == null) statement.bindNull(12) else statement.bindLong(12, cid)
                // WHERE
                statement.bindLong(13, entity.id)
            }
        }
    }
}
