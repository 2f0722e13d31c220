package app.todo.dao

import android.os.CancellationSignal
import app.db.Database
import app.db.QueryStatement
import app.helper.ClearTableStatement
import app.helper.InsertAdapter
import com.landevia.todo.model.ScheduleEntity
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Data access for the `lock_schedules` table. */
class ScheduleDaoImpl(
    val __db: Database,
) {
    val __insertAdapterOfScheduleEntity = InsertAdapter(this, __db, 18)

    /**
     * Delete and update share one adapter class, and the mode argument picks the statement.
     */
    val __deleteAdapterOfScheduleEntity = LockScheduleDeleteOrUpdateAdapter(__db, 0)

    val __updateAdapterOfScheduleEntity = LockScheduleDeleteOrUpdateAdapter(__db, 1)

    val __clearAllSchedules = ClearTableStatement(this, __db, 4)

    /**
     * Rows are ordered by sortOrder, and createdAt breaks ties. For example, two rows both at
     * sortOrder 2 come out oldest first.
     */
    suspend fun getAllSchedules(): List<ScheduleEntity> {
        val _statement = QueryStatement.acquire(0, "SELECT * FROM lock_schedules ORDER BY sortOrder ASC, createdAt ASC")
        val _cancellationSignal = CancellationSignal()
        val _callable = ScheduleQueryCallable(this, _statement, 0)
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            androidx.room.a_2.b(__db, _cancellationSignal, _callable, continuation)
        }
    }

    /**
     * With a null serverId the query compares server_id = NULL. SQL never treats that as true, so
     * no row is returned even if some rows have no server_id.
     */
    suspend fun getScheduleByServerId(serverId: String?): ScheduleEntity? {
        val _statement = QueryStatement.acquire(1, "SELECT * FROM lock_schedules WHERE server_id = ? LIMIT 1")
        if (serverId == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindText(1, serverId)
        }
        val _cancellationSignal = CancellationSignal()
        val _callable = ScheduleQueryCallable(this, _statement, 2)
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            androidx.room.a_2.b(__db, _cancellationSignal, _callable, continuation)
        }
    }

    suspend fun getEnabledSchedules(): List<ScheduleEntity> {
        // Only rows with isEnabled = 1 are returned, in the same order as getAllSchedules.
        val _statement = QueryStatement.acquire(0, "SELECT * FROM lock_schedules WHERE isEnabled = 1 ORDER BY sortOrder ASC, createdAt ASC")
        val _cancellationSignal = CancellationSignal()
        val _callable = ScheduleQueryCallable(this, _statement, 1)
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            androidx.room.a_2.b(__db, _cancellationSignal, _callable, continuation)
        }
    }

    suspend fun insertSchedule(schedule: ScheduleEntity) {
        val _callable = ScheduleWriteCallable(this, schedule, 2)
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            androidx.room.a_2.c(__db, _callable, continuation)
        }
    }
}
