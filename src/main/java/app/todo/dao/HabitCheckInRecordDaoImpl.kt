/*
 * Queries and writes habit check-in records through one Rows helper bound to
 * habit_check_in_records. Single-record lookups go by habit and date, server id or sync client id,
 * and list queries sort by checkInDate ascending.
 */
package app.todo.dao

import androidx.room.RoomDatabase
import com.landevia.todo.model.HabitCheckInRecordEntity

/** Data access for the `habit_check_in_records` table. */
class HabitCheckInRecordDaoImpl(
    val __db: RoomDatabase,
) {
    val rows = Rows(__db, "habit_check_in_records", HabitCheckInRecordEntity::class.java)

    suspend fun existsByHabitAndCreatedAt(habitId: Int, createdAt: Long): Boolean {
        // COUNT(*) > 0 yields 1 or 0, so comparing with 0L turns it into a Boolean.
        return rows.long("SELECT COUNT(*) > 0 FROM habit_check_in_records WHERE habitId = ? AND createdAt = ?", habitId, createdAt) != 0L
    }

    suspend fun getRecordsUpdatedSince(
        updatedSince: Long,
        dateFrom: Long,
    ): List<HabitCheckInRecordEntity> {
        // Keeps records dated on or after dateFrom that either have createdAt at or after
        // updatedSince or have no server_id yet; dateFrom is passed twice for its two
        // placeholders. With updatedSince 1000 and dateFrom 500, a record created at 900 and dated
        // 600 is kept only if its server_id is NULL.
        return rows.list(
            "\n        SELECT * FROM habit_check_in_records\n        WHERE (createdAt >= ? AND checkInDate >= ?) OR (server_id IS NULL AND checkInDate >= ?)\n        ORDER BY checkInDate ASC\n    ",
            updatedSince, dateFrom, dateFrom,
        )
    }

    suspend fun getRecordByHabitAndDate(habitId: Int, checkInDate: Long): HabitCheckInRecordEntity? {
        return rows.first("SELECT * FROM habit_check_in_records WHERE habitId = ? AND checkInDate = ? LIMIT 1", habitId, checkInDate)
    }

    suspend fun getRecordByServerId(serverId: String?): HabitCheckInRecordEntity? {
        // Rows with a NULL server_id never satisfy the = comparison.
        return rows.first("SELECT * FROM habit_check_in_records WHERE server_id = ? LIMIT 1", serverId)
    }

    suspend fun getRecordBySyncClientId(syncClientId: Long): HabitCheckInRecordEntity? {
        return rows.first("SELECT * FROM habit_check_in_records WHERE sync_client_id = ? LIMIT 1", syncClientId)
    }

    suspend fun getRecordsInRange(
        habitId: Int,
        from: Long,
        to: Long,
    ): List<HabitCheckInRecordEntity> {
        // Both bounds are inclusive: from 10 to 20 returns records dated 10 and 20.
        return rows.list(
            "\n        SELECT * \n        FROM habit_check_in_records \n        WHERE habitId = ? \n        AND checkInDate >= ? \n        AND checkInDate <= ?\n        ORDER BY checkInDate ASC\n    ",
            habitId, from, to,
        )
    }

    suspend fun insertRecord(record: HabitCheckInRecordEntity): Long {
        return rows.insert(record)
    }

    suspend fun updateRecord(record: HabitCheckInRecordEntity) = rows.update(record)

    suspend fun deleteRecord(record: HabitCheckInRecordEntity) = rows.delete(record)

    suspend fun deleteById(id: Int) = rows.exec("DELETE FROM habit_check_in_records WHERE id = ?", id)

    suspend fun deleteByHabitId(habitId: Int) = rows.exec("DELETE FROM habit_check_in_records WHERE habitId = ?", habitId)

    /** Records to upload: new since [since] or never uploaded, dated from [dateFrom]. */
    suspend fun countPendingSince(since: Long, dateFrom: Long): Int = getRecordsUpdatedSince(since, dateFrom).size
}
