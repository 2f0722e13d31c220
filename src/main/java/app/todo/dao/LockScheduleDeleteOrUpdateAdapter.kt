/*
 * Builds a delete-by-id or full-row update statement for lock_schedules, selected by the mode
 * given at construction; bind fills placeholders by position in the column order of createQuery.
 */
package app.todo.dao

import app.database.SupportStatement
import app.db.Database
import app.db.SingleInsertAdapter
import com.landevia.todo.model.ScheduleEntity

/** DELETE / UPDATE adapter for [ScheduleEntity]: mode 0 deletes by id, any other mode updates the whole row. */
class LockScheduleDeleteOrUpdateAdapter(
    database: Database,
    val mode: Int,
) : SingleInsertAdapter<ScheduleEntity>(database) {
    /**
     * Mode 0 deletes; any other value updates. This adapter's mode property is separate from the
     * entity's mode column bound at index 4.
     */
    override fun createQuery(): String = when (mode) {
        0 -> "DELETE FROM `lock_schedules` WHERE `id` = ?"
        else -> "UPDATE OR ABORT `lock_schedules` SET `id` = ?,`startTime` = ?,`endTime` = ?,`mode` = ?,`isEnabled` = ?,`repeatDays` = ?,`sortOrder` = ?,`createdAt` = ?,`server_id` = ?,`sync_client_id` = ? WHERE `id` = ?"
    }

    override fun bind(statement: SupportStatement, entity: ScheduleEntity) {
        when (mode) {
            0 -> statement.bindLong(1, entity.scheduleId.toLong())
            else -> {
                statement.bindLong(1, entity.scheduleId.toLong())
                statement.bindText(2, entity.startTime)
                statement.bindText(3, entity.endTime)
                statement.bindLong(4, entity.mode.toLong())
                // isEnabled is stored as 1 or 0, the form that getEnabledSchedules in
                // ScheduleDaoImpl filters on with isEnabled = 1.
                statement.bindLong(5, if (entity.isEnabled) 1L else 0L)
                statement.bindText(6, entity.repeatDays)
                statement.bindLong(7, entity.sortOrder.toLong())
                statement.bindLong(8, entity.createdAt)
                val serverId = entity.serverId
                if (serverId == null) statement.bindNull(9) else statement.bindText(9, serverId)
                val syncClientId = entity.syncClientId
                if (syncClientId == null) statement.bindNull(10) else statement.bindLong(10, syncClientId)
                // The scheduleId fills both the first SET value and the WHERE key, so the row's id
                // stays the same.
                statement.bindLong(11, entity.scheduleId.toLong())
            }
        }
    }
}
