package app.todo.dao

import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.TodoSeries

/**
 * 待办系列 DAO
 */
class TodoSeriesDao(database: AppDatabase) {
    val rows = Rows(database, "todo_series", TodoSeries::class.java)

    /**
     * 获取所有系列
     */
    suspend fun getAll(): List<TodoSeries> {
        return rows.list("SELECT * FROM todo_series")
    }

    /**
     * 根据 ID 获取系列
     */
    suspend fun getById(id: Long): TodoSeries? {
        return rows.first("SELECT * FROM todo_series WHERE id = ?", id)
    }

    /**
     * 根据 serverId 获取系列
     */
    suspend fun getByServerId(serverId: String?): TodoSeries? {
        // Without an ORDER BY, duplicate server_id values give no fixed choice of which row LIMIT
        // 1 returns.
        return rows.first("SELECT * FROM todo_series WHERE server_id = ? LIMIT 1", serverId)
    }

    /**
     * 根据 syncClientId 获取系列
     */
    suspend fun getBySyncClientId(syncClientId: Long): TodoSeries? {
        return rows.first("SELECT * FROM todo_series WHERE sync_client_id = ? LIMIT 1", syncClientId)
    }

    /**
     * 获取待同步的系列（sync_status = 1，按 updated_at 升序）
     */
    suspend fun getPendingSync(): List<TodoSeries> {
        // The oldest updated_at comes first, so pending series are returned in the order in which
        // they were last changed.
        return rows.list("SELECT * FROM todo_series WHERE sync_status = 1 ORDER BY updated_at ASC")
    }

    /**
     * 插入系列
     */
    suspend fun insert(series: TodoSeries): Long {
        return rows.insert(series)
    }

    /**
     * 更新系列
     */
    suspend fun update(series: TodoSeries) {
        rows.update(series)
    }

    suspend fun delete(series: TodoSeries) {
        rows.delete(series)
    }

    /**
     * Uses the same sync_status = 1 filter as getPendingSync, so it counts the rows that list
     * would return; the Long result is narrowed with toInt.
     */
    suspend fun countPendingSync(): Int = rows.long("SELECT COUNT(*) FROM todo_series WHERE sync_status = 1").toInt()
}
