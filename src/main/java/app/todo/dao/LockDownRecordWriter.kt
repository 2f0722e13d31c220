/*
 * Builds the delete or update statement for lockdown_records, chosen by mode, and binds one
 * LockDownRecordEntity into it. The adapter takes its SQL from createQuery and calls bind for each
 * entity, so each bind index must line up with its placeholder in whichever query mode selected.
 */
package app.todo.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.landevia.todo.model.LockDownRecordEntity

/** mode 为 0 时按 id 删除，否则按 id 更新全部列 */
internal class LockDownRecordWriter(
    db: RoomDatabase,
    private val mode: Int,
) : EntityDeletionOrUpdateAdapter<LockDownRecordEntity>(db) {
    override fun createQuery(): String =
        when (mode) {
            // Mode 0 deletes by id alone. Any other mode updates all nine columns by id.
            0 -> "DELETE FROM `lockdown_records` WHERE `id` = ?"
            else -> "UPDATE OR ABORT `lockdown_records` SET `id` = ?,`startAt` = ?,`endAt` = ?,`duration` = ?,`unlockCount` = ?,`source` = ?,`server_id` = ?,`sync_client_id` = ?,`preset_name_snapshot` = ? WHERE `id` = ?"
        }

    override fun bind(
        statement: SupportSQLiteStatement,
        entity: LockDownRecordEntity,
    ) {
        when (mode) {
            0 -> statement.bindLong(1, entity.id.toLong())
            else -> {
                statement.bindLong(1, entity.id.toLong())
                statement.bindLong(2, entity.startAt)
                statement.bindLong(3, entity.endAt)
                statement.bindLong(4, entity.duration.toLong())
                statement.bindLong(5, entity.unlockCount.toLong())
                statement.bindString(6, entity.source)
                val serverId = entity.serverId
                // serverId, syncClientId and presetNameSnapshot are nullable. A null is bound as
                // SQL NULL rather than skipped, so later indices stay aligned and the stored value
                // is cleared.
                if (serverId == null) statement.bindNull(7) else statement.bindString(7, serverId)
                val syncClientId = entity.syncClientId
                if (syncClientId == null) statement.bindNull(8) else statement.bindLong(8, syncClientId)
                val presetNameSnapshot = entity.presetNameSnapshot
                if (presetNameSnapshot == null) statement.bindNull(9) else statement.bindString(9, presetNameSnapshot)
                // Placeholder 10 is the WHERE id. It holds the same id written at index 1, so the
                // key does not change.
                statement.bindLong(10, entity.id.toLong())
            }
        }
    }
}
