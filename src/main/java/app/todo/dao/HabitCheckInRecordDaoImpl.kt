package app.todo.dao

import app.db.Database
import app.db.QueryStatement
import app.helper.InsertAdapter
import com.landevia.todo.model.HabitCheckInRecordEntity
import android.os.CancellationSignal
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Data access for the `habit_check_in_records` table. */
class HabitCheckInRecordDaoImpl(
    val __db: Database,
) {
    val __insertAdapterOfHabitCheckInRecordEntity = InsertAdapter(this, __db, 11)

    val __deleteAdapterOfHabitCheckInRecordEntity = HabitCheckInRecordDeleteOrUpdateAdapter(__db, 0)

    val __updateAdapterOfHabitCheckInRecordEntity = HabitCheckInRecordDeleteOrUpdateAdapter(__db, 1)

    val __statementOfHabitCheckInRecords: HabitCheckInRecordStatement

    /**
     * Three statements are built with modes 0, 1 and 2. Only the mode 1 instance is kept in a
     * property.
     */
    init {
        HabitCheckInRecordStatement(__db, 0)
        __statementOfHabitCheckInRecords = HabitCheckInRecordStatement(__db, 1)
        HabitCheckInRecordStatement(__db, 2)
    }

    /**
     * COUNT(*) > 0 yields 1 or 0. The result is true when at least one record matches both habitId
     * and the exact createdAt value.
     */
    suspend fun existsByHabitAndCreatedAt(habitId: Int, createdAt: Long): Boolean {
        val _statement = QueryStatement.acquire(2, "SELECT COUNT(*) > 0 FROM habit_check_in_records WHERE habitId = ? AND createdAt = ?")
        _statement.bindLong(1, habitId.toLong())
        val _cancellationSignal: CancellationSignal = androidx.activity.h_2.h(_statement, 2, createdAt)
        val _callable = HabitCheckInRecordQueryCallable(this, _statement, 11)
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            androidx.room.a_2.b(__db, _cancellationSignal, _callable, continuation)
        }
    }

    /**
     * A row matches when createdAt and checkInDate both meet their lower bounds, or when server_id
     * is NULL and checkInDate meets its bound. Rows not yet given a server_id are therefore
     * returned whatever their createdAt.
     */
    suspend fun getRecordsUpdatedSince(
        updatedSince: Long,
        dateFrom: Long,
    ): List<HabitCheckInRecordEntity> {
        val _statement = QueryStatement.acquire(
            3,
            "\n        SELECT * FROM habit_check_in_records\n        WHERE (createdAt >= ? AND checkInDate >= ?) OR (server_id IS NULL AND checkInDate >= ?)\n        ORDER BY checkInDate ASC\n    ",
        )
        // Placeholder 1 takes updatedSince and placeholder 2 takes dateFrom. The order must follow
        // the placeholders in the WHERE clause.
        _statement.bindLong(1, updatedSince)
        _statement.bindLong(2, dateFrom)
        val _cancellationSignal: CancellationSignal = androidx.activity.h_2.h(_statement, 3, dateFrom)
        val _callable = HabitCheckInRecordQueryCallable(this, _statement, 7)
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            androidx.room.a_2.b(__db, _cancellationSignal, _callable, continuation)
        }
    }

    /**
     * checkInDate must match exactly. With no ORDER BY, which row LIMIT 1 returns is unspecified
     * if several share the habit and date.
     */
    suspend fun getRecordByHabitAndDate(habitId: Int, checkInDate: Long): HabitCheckInRecordEntity? {
        val _statement = QueryStatement.acquire(2, "SELECT * FROM habit_check_in_records WHERE habitId = ? AND checkInDate = ? LIMIT 1")
        _statement.bindLong(1, habitId.toLong())
        val _cancellationSignal: CancellationSignal = androidx.activity.h_2.h(_statement, 2, checkInDate)
        val _callable = HabitCheckInRecordQueryCallable(this, _statement, 9)
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            androidx.room.a_2.b(__db, _cancellationSignal, _callable, continuation)
        }
    }

    suspend fun getRecordByServerId(serverId: String?): HabitCheckInRecordEntity? {
        // As with schedules, a null serverId matches no row because server_id = NULL is never
        // true.
        val _statement = QueryStatement.acquire(1, "SELECT * FROM habit_check_in_records WHERE server_id = ? LIMIT 1")
        if (serverId == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindText(1, serverId)
        }
        val _cancellationSignal = CancellationSignal()
        val _callable = HabitCheckInRecordQueryCallable(this, _statement, 1)
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            androidx.room.a_2.b(__db, _cancellationSignal, _callable, continuation)
        }
    }

    suspend fun getRecordBySyncClientId(syncClientId: Long): HabitCheckInRecordEntity? {
        val _statement = QueryStatement.acquire(1, "SELECT * FROM habit_check_in_records WHERE sync_client_id = ? LIMIT 1")
        val _cancellationSignal: CancellationSignal = androidx.activity.h_2.h(_statement, 1, syncClientId)
        val _callable = HabitCheckInRecordQueryCallable(this, _statement, 2)
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            androidx.room.a_2.b(__db, _cancellationSignal, _callable, continuation)
        }
    }

    /**
     * Both ends are inclusive. For example, from = 10 and to = 12 returns check-ins dated 10, 11
     * and 12, in ascending date order.
     */
    suspend fun getRecordsInRange(
        habitId: Int,
        from: Long,
        to: Long,
    ): List<HabitCheckInRecordEntity> {
        val _statement = QueryStatement.acquire(
            3,
            "\n        SELECT * \n        FROM habit_check_in_records \n        WHERE habitId = ? \n        AND checkInDate >= ? \n        AND checkInDate <= ?\n        ORDER BY checkInDate ASC\n    ",
        )
        _statement.bindLong(1, habitId.toLong())
        _statement.bindLong(2, from)
        val _cancellationSignal: CancellationSignal = androidx.activity.h_2.h(_statement, 3, to)
        val _callable = HabitCheckInRecordQueryCallable(this, _statement, 5)
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            androidx.room.a_2.b(__db, _cancellationSignal, _callable, continuation)
        }
    }

    suspend fun insertRecord(record: HabitCheckInRecordEntity): Long {
        val _callable = HabitCheckInRecordWriteCallable(this, record, 0)
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            androidx.room.a_2.c(__db, _callable, continuation)
        }
    }
}
