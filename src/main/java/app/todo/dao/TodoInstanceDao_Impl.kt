package app.todo.dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import com.landevia.todo.model.TodoInstance
import com.landevia.todo.model.TodoSeries
import com.landevia.todo.model.TodoWithInstance
import java.util.concurrent.Callable

/** What Room generates from [TodoInstanceDao]'s annotations. */
class TodoInstanceDao_Impl(private val db: RoomDatabase) : TodoInstanceDao() {
    private val rows = Rows(db, "todo_instances", TodoInstance::class.java)
    private val series = Rows(db, "todo_series", TodoSeries::class.java)

    /**
     * Instance id, date and createdAt get aliases, so they stay distinct from the series id and
     * createdAt that s.* brings in. series.read finds its columns by name, so it still reads the
     * series values. The WHERE clause ends open, so callers can append an extra AND condition and
     * an ORDER BY.
     */
    private val joinSql = "SELECT s.*, i.id as instanceId, i.date as instanceDate, i.isCompleted, " +
        "i.createdAt as instanceCreatedAt, i.snapshotTitle, i.snapshotImportant, i.snapshotUrgent " +
        "FROM todo_series s INNER JOIN todo_instances i ON s.id = i.seriesId WHERE i.date >= ? AND i.date < ?"

    private fun joined(c: Cursor): List<TodoWithInstance> = ArrayList<TodoWithInstance>().also {
        fun bool(n: String) = c.getColumnIndexOrThrow(n).let { i -> if (c.isNull(i)) null else c.getInt(i) != 0 }
        while (c.moveToNext()) {
            it += TodoWithInstance(
                series.read(c),
                c.getLong(c.getColumnIndexOrThrow("instanceId")),
                c.getLong(c.getColumnIndexOrThrow("instanceDate")),
                bool("isCompleted") == true,
                c.getLong(c.getColumnIndexOrThrow("instanceCreatedAt")),
                c.getString(c.getColumnIndexOrThrow("snapshotTitle")),
                bool("snapshotImportant"),
                bool("snapshotUrgent"),
            )
        }
    }

    /**
     * Binds start and end to the two placeholders in joinSql. Watching both tables means that
     * editing a series title, not just an instance, refreshes observers.
     */
    private fun observe(sql: String, start: Long, end: Long): LiveData<List<TodoWithInstance>> =
        db.invalidationTracker.createLiveData(arrayOf("todo_series", "todo_instances"), false, Callable {
            rows.cursor(sql, arrayOf(start, end), ::joined)
        })

    override suspend fun insert(instance: TodoInstance): Long = rows.insert(instance)

    /**
     * Each upsert is its own Rows.write transaction, not one for the whole list. Instances that
     * already exist by key are updated in place.
     */
    override suspend fun replaceComparableEntities(instances: List<TodoInstance>) {
        instances.forEach { rows.upsert(it) }
    }

    override suspend fun update(instance: TodoInstance) {
        rows.update(instance)
    }

    override suspend fun delete(instance: TodoInstance) {
        rows.delete(instance)
    }

    override fun observeInstancesBetween(startTime: Long, endTime: Long) = observe("$joinSql ORDER BY i.createdAt ASC", startTime, endTime)

    override suspend fun deleteBySeriesId(seriesId: Long) {
        rows.exec("DELETE FROM todo_instances WHERE seriesId = ?", seriesId)
    }

    override suspend fun getInstancesBetween(startTime: Long, endTime: Long): List<TodoWithInstance> =
        rows.query("$joinSql ORDER BY i.createdAt ASC", startTime, endTime, map = ::joined)

    override suspend fun getInstancesForSeries(seriesId: Long): List<TodoInstance> =
        rows.list("SELECT * FROM todo_instances WHERE seriesId = ? ORDER BY date ASC", seriesId)

    /**
     * Active means the series has no deleted_at, so soft-deleted series drop out along with their
     * instances.
     */
    override fun observeActiveInstancesBetween(startTime: Long, endTime: Long) =
        observe("$joinSql AND (s.deleted_at IS NULL) ORDER BY i.createdAt ASC", startTime, endTime)

    /**
     * Selects instances created at or after currentTime, ordered by their date.
     */
    override suspend fun getUpcomingInstances(currentTime: Long): List<TodoInstance> =
        rows.list("SELECT * FROM todo_instances WHERE createdAt >= ? ORDER BY date ASC", currentTime)

    /**
     * MIN over zero rows still returns one row holding NULL. That is why the null check gives null
     * for a series with no instances, not 0.
     */
    override suspend fun getFirstDateForSeries(seriesId: Long): Long? =
        rows.query("SELECT MIN(date) FROM todo_instances WHERE seriesId = ?", seriesId) { if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else null }

    override suspend fun insertBatch(instances: List<TodoInstance>) {
        rows.insertAll(instances)
    }

    /**
     * Rows with sync_status 1 are the pending set read below. Setting 0 and clearing
     * sync_client_id takes this row out of that set.
     */
    override suspend fun setSyncMapping(localId: Long, serverId: String) {
        rows.exec("UPDATE todo_instances SET server_id = ?, sync_client_id = NULL, sync_status = 0 WHERE id = ?", serverId, localId)
    }

    /**
     * Matches on the local id column, and stores whatever syncStatus the caller passes.
     */
    override suspend fun updateServerIdByClientId(clientId: Long, serverId: String, syncStatus: Int) {
        rows.exec("UPDATE todo_instances SET server_id = ?, sync_status = ? WHERE id = ?", serverId, syncStatus, clientId)
    }

    /**
     * With a null serverId the SQL becomes server_id = NULL, which is never true, so the result is
     * null.
     */
    override suspend fun getInstanceByServerId(serverId: String?): TodoInstance? =
        rows.first("SELECT * FROM todo_instances WHERE server_id = ? LIMIT 1", serverId)

    override suspend fun getInstanceByClientId(clientId: Long): TodoInstance? =
        rows.first("SELECT * FROM todo_instances WHERE sync_client_id = ? LIMIT 1", clientId)

    override suspend fun getPendingSyncInstances(): List<TodoInstance> =
        rows.list("SELECT * FROM todo_instances WHERE sync_status = 1 ORDER BY updated_at ASC")

    /**
     * Rows.long gives 0 when the query has no row.
     */
    override suspend fun countPendingSync(): Int = rows.long("SELECT COUNT(*) FROM todo_instances WHERE sync_status = 1").toInt()

    /**
     * Counts instances with start <= date <= end (both ends inclusive). The results are, in order:
     * the total, the completed ones, and the overdue ones (date before now and not completed).
     * COALESCE turns SUM's NULL on an empty range into 0. For example, dates 1, 5 and 9 with now =
     * 6 and only date 5 completed give (3, 1, 1).
     */
    override suspend fun getTaskStatisticsBySeriesAttributes(startTime: Long, endTime: Long, now: Long): TaskSummary =
        rows.query(
            "SELECT COUNT(*), COALESCE(SUM(CASE WHEN i.isCompleted = 1 THEN 1 ELSE 0 END), 0), " +
                "COALESCE(SUM(CASE WHEN i.date < ? AND i.isCompleted = 0 THEN 1 ELSE 0 END), 0) " +
                "FROM todo_instances i WHERE i.date >= ? AND i.date <= ?",
            now, startTime, endTime,
        ) { it.moveToFirst(); TaskSummary(it.getInt(0), it.getInt(1), it.getInt(2)) }
}
