/*
 * Builds a delete-by-id or full-row update statement for habit_check_in_records, selected by the
 * mode given at construction; bind must fill placeholders in exactly the column order written in
 * createQuery.
 */
package app.todo.dao

import app.database.SupportStatement
import app.db.Database
import app.db.SingleInsertAdapter
import com.landevia.todo.model.HabitCheckInRecordEntity

/** DELETE / UPDATE adapter for [HabitCheckInRecordEntity]: mode 0 deletes by id, any other mode updates the whole row. */
class HabitCheckInRecordDeleteOrUpdateAdapter(
    database: Database,
    val mode: Int,
) : SingleInsertAdapter<HabitCheckInRecordEntity>(database) {
    override fun createQuery(): String = when (mode) {
        // Mode 0 deletes and any other mode updates; OR ABORT undoes the statement if a constraint
        // fails.
        0 -> "DELETE FROM `habit_check_in_records` WHERE `id` = ?"
        else -> "UPDATE OR ABORT `habit_check_in_records` SET `id` = ?,`habitId` = ?,`checkInDate` = ?,`checkInValue` = ?,`createdAt` = ?,`server_id` = ?,`sync_client_id` = ?,`habit_name_snapshot` = ? WHERE `id` = ?"
    }

    override fun bind(statement: SupportStatement, entity: HabitCheckInRecordEntity) {
        when (mode) {
            0 -> statement.bindLong(1, entity.id.toLong())
            else -> {
                statement.bindLong(1, entity.id.toLong())
                statement.bindLong(2, entity.habitId.toLong())
                statement.bindLong(3, entity.checkInDate)
                statement.bindLong(4, entity.checkInValue.toLong())
                statement.bindLong(5, entity.createdAt)
                // serverId, syncClientId and habitNameSnapshot may be null, so each is bound as
                // SQL NULL when absent.
                val serverId = entity.serverId
                if (serverId == null) statement.bindNull(6) else statement.bindText(6, serverId)
                val syncClientId = entity.syncClientId
                if (syncClientId == null) statement.bindNull(7) else statement.bindLong(7, syncClientId)
                val habitNameSnapshot = entity.habitNameSnapshot
                if (habitNameSnapshot == null) statement.bindNull(8) else statement.bindText(8, habitNameSnapshot)
                // Index 9 repeats the id as the WHERE key, so the row keeps its id.
                statement.bindLong(9, entity.id.toLong())
            }
        }
    }
}
