/*
 * Builds either a delete-by-id or a full-row update statement for the habits table, fixed by the
 * mode given at construction. The update writes all 30 columns, and bind fills its 31 placeholders
 * by position, so the column list in createQuery and the bind indexes must change together;
 * inserting a column shifts every index after it.
 */
package app.todo.dao

import app.database.SupportStatement
import app.db.Database
import app.db.SingleInsertAdapter
import com.landevia.todo.model.HabitEntity

/** DELETE / UPDATE adapter for [HabitEntity]: mode 0 deletes by id, any other mode updates the whole row. */
class HabitDeleteOrUpdateAdapter(
    database: Database,
    val mode: Int,
) : SingleInsertAdapter<HabitEntity>(database) {
    /**
     * Mode 0 deletes; any other mode, such as 1, updates. OR ABORT makes SQLite undo this
     * statement if a constraint fails.
     */
    override fun createQuery(): String = when (mode) {
        0 -> "DELETE FROM `habits` WHERE `id` = ?"
        else -> "UPDATE OR ABORT `habits` SET `id` = ?,`name` = ?,`icon_id` = ?,`colorHex` = ?,`frequency` = ?,`weeklyTarget` = ?,`repeatDays` = ?,`cycleLength` = ?,`cycleConfig` = ?,`startDate` = ?,`endDate` = ?,`timeWindowStart` = ?,`timeWindowEnd` = ?,`habitType` = ?,`targetValue` = ?,`unit` = ?,`increment` = ?,`motivation` = ?,`reminderTimes` = ?,`currentStreak` = ?,`bestStreak` = ?,`totalCheckIns` = ?,`lastCheckInDate` = ?,`currentValue` = ?,`sync_status` = ?,`updated_at` = ?,`server_id` = ?,`sync_client_id` = ?,`deleted_at` = ?,`createdAt` = ? WHERE `id` = ?"
    }

    override fun bind(statement: SupportStatement, entity: HabitEntity) {
        when (mode) {
            // The entity's habitId holds the value of the id column.
            0 -> statement.bindLong(1, entity.habitId.toLong())
            else -> {
                // habitId is bound at 1 as the new id and again at 31 as the WHERE key, so habitId
                // 4 rewrites the row WHERE id = 4 without changing its key.
                statement.bindLong(1, entity.habitId.toLong())
                statement.bindText(2, entity.name)
                statement.bindText(3, entity.iconId)
                statement.bindText(4, entity.colorHex)
                statement.bindText(5, entity.frequency)
                statement.bindLong(6, entity.weeklyTarget.toLong())
                statement.bindText(7, entity.repeatDays)
                statement.bindLong(8, entity.cycleLength.toLong())
                // Nullable fields such as cycleConfig, the time window, unit, lastCheckInDate,
                // serverId, syncClientId and deletedAt are bound as SQL NULL when absent; the
                // other fields are bound directly.
                val cycleConfig = entity.cycleConfig
                if (cycleConfig == null) statement.bindNull(9) else statement.bindText(9, cycleConfig)
                statement.bindLong(10, entity.startDate.toLong())
                statement.bindLong(11, entity.endDate.toLong())
                val timeWindowStart = entity.timeWindowStart
                if (timeWindowStart == null) statement.bindNull(12) else statement.bindText(12, timeWindowStart)
                val timeWindowEnd = entity.timeWindowEnd
                if (timeWindowEnd == null) statement.bindNull(13) else statement.bindText(13, timeWindowEnd)
                statement.bindText(14, entity.habitType)
                statement.bindLong(15, entity.targetValue.toLong())
                val unit = entity.unit
                if (unit == null) statement.bindNull(16) else statement.bindText(16, unit)
                statement.bindLong(17, entity.increment.toLong())
                statement.bindText(18, entity.motivation)
                statement.bindText(19, entity.reminderTimes)
                statement.bindLong(20, entity.currentStreak.toLong())
                statement.bindLong(21, entity.bestStreak.toLong())
                statement.bindLong(22, entity.totalCheckIns.toLong())
                val lastCheckInDate = entity.lastCheckInDate
                if (lastCheckInDate == null) statement.bindNull(23) else statement.bindLong(23, lastCheckInDate)
                statement.bindLong(24, entity.currentValue.toLong())
                // The sync fields at 25 to 29 are overwritten with whatever the entity holds, so
                // an update made from a stale entity replaces them too.
                statement.bindLong(25, entity.syncStatus.toLong())
                statement.bindLong(26, entity.updatedAt)
                val serverId = entity.serverId
                if (serverId == null) statement.bindNull(27) else statement.bindText(27, serverId)
                val syncClientId = entity.syncClientId
                if (syncClientId == null) statement.bindNull(28) else statement.bindLong(28, syncClientId)
                val deletedAt = entity.deletedAt
                if (deletedAt == null) statement.bindNull(29) else statement.bindLong(29, deletedAt)
                statement.bindLong(30, entity.createdAt)
                statement.bindLong(31, entity.habitId.toLong())
            }
        }
    }
}
