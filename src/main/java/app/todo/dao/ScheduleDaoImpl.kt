/*
 * Reads and writes lock schedules through one Rows helper bound to lock_schedules and
 * ScheduleEntity; every list query, including the flow, orders by sortOrder and then createdAt, so
 * schedules with equal sortOrder come out oldest first.
 */
package app.todo.dao

import androidx.room.RoomDatabase
import com.landevia.todo.model.ScheduleEntity

/** Data access for the `lock_schedules` table. */
class ScheduleDaoImpl(
    val __db: RoomDatabase,
) {
    val rows = Rows(__db, "lock_schedules", ScheduleEntity::class.java)

    suspend fun getAllSchedules(): List<ScheduleEntity> {
        return rows.list("SELECT * FROM lock_schedules ORDER BY sortOrder ASC, createdAt ASC")
    }

    fun getAllSchedulesFlow() = rows.flow("SELECT * FROM lock_schedules ORDER BY sortOrder ASC, createdAt ASC")

    /** Null while the table is empty. */
    suspend fun getMaxSortOrder(): Int? =
        rows.query("SELECT MAX(sortOrder) FROM lock_schedules") { if (it.moveToFirst() && !it.isNull(0)) it.getInt(0) else null }

    /**
     * A NULL server_id never matches =, so such rows are not returned here.
     */
    suspend fun getScheduleByServerId(serverId: String?): ScheduleEntity? {
        return rows.first("SELECT * FROM lock_schedules WHERE server_id = ? LIMIT 1", serverId)
    }

    suspend fun getEnabledSchedules(): List<ScheduleEntity> {
        return rows.list("SELECT * FROM lock_schedules WHERE isEnabled = 1 ORDER BY sortOrder ASC, createdAt ASC")
    }

    suspend fun insertSchedule(schedule: ScheduleEntity): Long {
        return rows.insert(schedule)
    }

    suspend fun updateSchedule(schedule: ScheduleEntity) = rows.update(schedule)

    suspend fun deleteSchedule(schedule: ScheduleEntity) = rows.delete(schedule)

    /**
     * Has no WHERE clause, so it removes every schedule.
     */
    suspend fun clearAllSchedules() = rows.exec("DELETE FROM lock_schedules")
}
