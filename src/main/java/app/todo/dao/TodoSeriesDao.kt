package app.todo.dao

import adapter.InsertionAdapter
import android.os.CancellationSignal
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.TodoSeries
import kotlin.coroutines.Continuation

/**
 * 待办系列 DAO
 */
class TodoSeriesDao(database: AppDatabase) {
    val database: e1.v_2 = database
    /**
     * The numeric arguments select the operation that each shared adapter or callable class
     * performs.
     */
    val insertionAdapter: InsertionAdapter = InsertionAdapter(this, database, 21)
    val deletionAdapter: TodoSeriesWriteAdapter = TodoSeriesWriteAdapter(database, 0)
    val updateAdapter: TodoSeriesWriteAdapter = TodoSeriesWriteAdapter(database, 1)

    /**
     * 获取所有系列
     */
    fun getAll(continuation: Continuation<Any?>): Any? {
        // The first argument is the number of bind parameters; this query has none.
        val query = e1.y_2.b(0, "SELECT * FROM todo_series")
        val signal = CancellationSignal()
        val callable = TodoSeriesQueryCallable(this, query, 6)
        return androidx.room.a_2.b(database, signal, callable, continuation)
    }

    /**
     * 根据 ID 获取系列
     */
    fun getById(id: Long, continuation: Continuation<Any?>): Any? {
        // One placeholder is declared here, and h() then binds the id to that placeholder.
        val query = e1.y_2.b(1, "SELECT * FROM todo_series WHERE id = ?")
        // binds the id and creates the cancellation signal
        val signal = androidx.activity.h_2.h(query, 1, id)
        val callable = TodoSeriesQueryCallable(this, query, 5)
        return androidx.room.a_2.b(database, signal, callable, continuation)
    }

    /**
     * 根据 serverId 获取系列
     */
    fun getByServerId(serverId: String?, continuation: Continuation<Any?>): Any? {
        val query = e1.y_2.b(1, "SELECT * FROM todo_series WHERE server_id = ? LIMIT 1")
        // A null serverId binds SQL NULL, and "server_id = NULL" never matches, so a null serverId
        // returns no series.
        if (serverId == null) {
            query.x(1)
        } else {
            query.p(1, serverId)
        }
        val signal = CancellationSignal()
        val callable = TodoSeriesQueryCallable(this, query, 2)
        return androidx.room.a_2.b(database, signal, callable, continuation)
    }

    /**
     * 根据 syncClientId 获取系列
     */
    fun getBySyncClientId(syncClientId: Long, continuation: Continuation<Any?>): Any? {
        val query = e1.y_2.b(1, "SELECT * FROM todo_series WHERE sync_client_id = ? LIMIT 1")
        val signal = androidx.activity.h_2.h(query, 1, syncClientId)
        val callable = TodoSeriesQueryCallable(this, query, 3)
        return androidx.room.a_2.b(database, signal, callable, continuation)
    }

    /**
     * 获取待同步的系列（sync_status = 1，按 updated_at 升序）
     */
    fun getPendingSync(continuation: Continuation<Any?>): Any? {
        // Ascending updated_at sends the oldest pending edits first, so sync follows the order in
        // which the changes were made.
        val query = e1.y_2.b(0, "SELECT * FROM todo_series WHERE sync_status = 1 ORDER BY updated_at ASC")
        val signal = CancellationSignal()
        val callable = TodoSeriesQueryCallable(this, query, 0)
        return androidx.room.a_2.b(database, signal, callable, continuation)
    }

    /**
     * 插入系列
     */
    fun insert(series: TodoSeries, continuation: Continuation<Any?>): Any? {
        // Writes go through the c() path with no cancellation signal, unlike the reads above.
        val callable = TodoSeriesWriteCallable(this, series, 0)
        return androidx.room.a_2.c(database, callable, continuation)
    }

    /**
     * 更新系列
     */
    fun update(series: TodoSeries, continuation: Continuation<Any?>): Any? {
        val callable = TodoSeriesWriteCallable(this, series, 2)
        return androidx.room.a_2.c(database, callable, continuation)
    }
}
