package app.todo.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import androidx.room.Upsert
import com.landevia.todo.model.TodoInstance
import com.landevia.todo.model.TodoWithInstance

@Dao
abstract class TodoInstanceDao {
    /**
     * 插入或替换实例
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(instance: TodoInstance): Long

    /**
     * Upsert tries an insert and, on a primary-key conflict, updates the existing row. The insert
     * above uses REPLACE instead, where SQLite deletes the conflicting row and inserts a new one.
     */
    @Upsert
    abstract suspend fun replaceComparableEntities(instances: List<TodoInstance>)

    /**
     * 插入或更新实例
     */
    @Transaction
    open suspend fun replaceInstance(instance: TodoInstance) {
        replaceComparableEntities(listOf(instance))
    }

    @Update
    abstract suspend fun update(instance: TodoInstance)

    @Delete
    abstract suspend fun delete(instance: TodoInstance)

    /**
     * 获取特定时间段内的任务实例及其系列 - 响应式查询
     */
    @Query(
        """
        SELECT 
            s.*,
            i.id as instanceId,
            i.date as instanceDate,
            i.isCompleted,
            i.createdAt as instanceCreatedAt,
            i.snapshotTitle,
            i.snapshotImportant,
            i.snapshotUrgent
        FROM todo_series s
        INNER JOIN todo_instances i ON s.id = i.seriesId
        WHERE i.date >= :startTime AND i.date < :endTime
        ORDER BY i.createdAt ASC
    """,
    )
    /**
     * The range is half-open, so an instance dated exactly at endTime is left out. Instance
     * columns are aliased to avoid clashing with s.*. The inner join drops any instance whose
     * series row is missing.
     */
    abstract fun observeInstancesBetween(
        startTime: Long,
        endTime: Long,
    ): LiveData<List<TodoWithInstance>>

    /**
     * 删除特定序列的所有任务实例
     */
    @Query("DELETE FROM todo_instances WHERE seriesId = :seriesId")
    abstract suspend fun deleteBySeriesId(seriesId: Long)

    /**
     * 获取特定时间段内的所有任务实例（完成的和未完成的）- 一次性查询
     */
    @Query(
        """
        SELECT s.*, i.id as instanceId, i.date as instanceDate, i.isCompleted, i.createdAt as instanceCreatedAt,
        i.snapshotTitle, i.snapshotImportant, i.snapshotUrgent
        FROM todo_series s INNER JOIN todo_instances i ON s.id = i.seriesId
        WHERE i.date >= :startTime AND i.date < :endTime ORDER BY i.createdAt ASC
    """,
    )
    /**
     * Returns the same rows as observeInstancesBetween, read once.
     */
    abstract suspend fun getInstancesBetween(
        startTime: Long,
        endTime: Long,
    ): List<TodoWithInstance>

    @Query("SELECT * FROM todo_instances WHERE seriesId = :seriesId ORDER BY date ASC")
    abstract suspend fun getInstancesForSeries(seriesId: Long): List<TodoInstance>

    /**
     * 获取特定时间段内的所有任务实例（完成的和未完成的，不含已删除的系列）- 响应式查询
     */
    @Query(
        """
        SELECT 
            s.*,
            i.id as instanceId,
            i.date as instanceDate,
            i.isCompleted,
            i.createdAt as instanceCreatedAt,
            i.snapshotTitle,
            i.snapshotImportant,
            i.snapshotUrgent
        FROM todo_series s
        INNER JOIN todo_instances i ON s.id = i.seriesId
        WHERE i.date >= :startTime AND i.date < :endTime
          AND (s.deleted_at IS NULL)
        ORDER BY i.createdAt ASC
    """,
    )
    /**
     * Differs from observeInstancesBetween only by skipping series whose deleted_at is set.
     */
    abstract fun observeActiveInstancesBetween(
        startTime: Long,
        endTime: Long,
    ): LiveData<List<TodoWithInstance>>

    /**
     * 获取创建时间不早于指定时间的任务实例
     */
    @Query("SELECT * FROM todo_instances WHERE createdAt >= :currentTime ORDER BY date ASC")
    abstract suspend fun getUpcomingInstances(currentTime: Long = 0L): List<TodoInstance>

    /**
     * 获取特定系列的第一个任务实例日期
     */
    @Query("SELECT MIN(date) FROM todo_instances WHERE seriesId = :seriesId")
    abstract suspend fun getFirstDateForSeries(seriesId: Long): Long?

    /**
     * 批量插入任务实例
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertBatch(instances: List<TodoInstance>)

    /**
     * 为本地实例设置 server_id 并清除 client_id 与脏标记
     */
    @Query(
        """
        UPDATE todo_instances
        SET server_id = :serverId,
            sync_client_id = NULL,
            sync_status = 0
        WHERE id = :localId
    """,
    )
    /**
     * After this runs, the row drops out of getPendingSyncInstances and countPendingSync, which
     * select sync_status 1. getInstanceByClientId can no longer find it.
     */
    abstract suspend fun setSyncMapping(
        localId: Long,
        serverId: String,
    )

    /**
     * 为带有 server_id 的任务实例批量回写服务器ID并清除脏标记
     */
    @Suppress("unused")
    @Transaction
    open suspend fun batchRemapServerDependencies(instances: List<TodoInstance>) {
        // Instances without a serverId are skipped. Each update's exceptions are caught, so one
        // failing row does not stop the rest of the loop.
        instances.forEach { instance ->
            if (instance.serverId != null) {
                try {
                    // Writes serverId onto the row with the same local id and sets sync_status to
                    // 0. Unlike setSyncMapping, it leaves sync_client_id as it is.
                    updateServerIdByClientId(
                        instance.id,
                        instance.serverId,
                        0,
                    )
                } catch (_: android.database.sqlite.SQLiteConstraintException) {
                    // Server id conflict; ignore to proceed
                } catch (_: Exception) {
                    // Other errors; ignore during remap
                }
            }
        }
    }

    /**
     * 根据客户端ID更新服务器ID
     */
    @Suppress("unused")
    @Query(
        """
        UPDATE todo_instances 
        SET server_id = :serverId, sync_status = :syncStatus
        WHERE id = :clientId
    """,
    )
    /**
     * clientId is matched against the local id column, not sync_client_id.
     */
    abstract suspend fun updateServerIdByClientId(
        clientId: Long,
        serverId: String,
        syncStatus: Int,
    )

    /**
     * 根据 server_id 获取任务实例
     */
    @Query("SELECT * FROM todo_instances WHERE server_id = :serverId LIMIT 1")
    abstract suspend fun getInstanceByServerId(serverId: String?): TodoInstance?

    /**
     * 根据 sync_client_id 获取任务实例
     */
    @Query("SELECT * FROM todo_instances WHERE sync_client_id = :clientId LIMIT 1")
    abstract suspend fun getInstanceByClientId(clientId: Long): TodoInstance?

    /**
     * 读取待同步的任务实例
     */
    @Query("SELECT * FROM todo_instances WHERE sync_status = 1 ORDER BY updated_at ASC")
    @Suppress("unused")
    abstract suspend fun getPendingSyncInstances(): List<TodoInstance>

    @Query("SELECT COUNT(*) FROM todo_instances WHERE sync_status = 1")
    abstract suspend fun countPendingSync(): Int

    @Transaction
    open suspend fun getTaskStatistics(
        startTime: Long,
        endTime: Long,
        now: Long,
    ): TaskSummary =
        getTaskStatisticsBySeriesAttributes(
            startTime = startTime,
            endTime = endTime,
            now = now,
        )

    /**
     * COUNT never yields NULL, but SUM over zero rows does, so COALESCE turns an empty range into
     * 0.
     */
    @Suppress("RoomWarnings.INDETERMINATE_NULLABILITY_FOR_PRIMITIVE")
    @Query(
        """
        SELECT 
            COUNT(*) as totalTasks,
            COALESCE(SUM(CASE WHEN i.isCompleted = 1 THEN 1 ELSE 0 END), 0) as completedTasks,
            COALESCE(SUM(CASE WHEN i.date < :now AND i.isCompleted = 0 THEN 1 ELSE 0 END), 0) as overdueTasks
        FROM todo_instances i
        WHERE i.date >= :startTime AND i.date <= :endTime
    """,
    )
    /**
     * Both bounds are inclusive here. Example with now at 12:00: instances at 9:00 (done), 10:00
     * (open) and 15:00 (open) give total 3, completed 1 and overdue 1. There is no series join, so
     * instances of deleted series are counted.
     */
    abstract suspend fun getTaskStatisticsBySeriesAttributes(
        startTime: Long,
        endTime: Long,
        now: Long,
    ): TaskSummary

    /**
     * 获取特定时间段内的任务统计（只用 startTime 与 endTime，以当前时间判断逾期）
     */
    @Suppress("unused")
    @Transaction
    open suspend fun getTaskStatistics(
        dateKey: Long,
        year: Int,
        quarter: Int,
        month: Int,
        week: Int,
        day: Int,
        startTime: Long,
        endTime: Long,
    ): TaskSummary =
        getTaskStatistics(
            startTime = startTime,
            endTime = endTime,
            now = System.currentTimeMillis(),
        )

    /** Per day (yyyy-MM-dd, app time zone) of startTime..endTime, both days included: total and completed instances. */
    open suspend fun getDailyTaskStats(startTime: Long, endTime: Long): List<DailyTaskStats> {
        // A new formatter is made on each call. Its zone comes from DateUtils, so day keys do not
        // depend on the device default.
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).apply { timeZone = app.lockdown.DateUtils.timeZone }
        // The query's end bound is exclusive, so one day is added. With startTime at day 1 00:00
        // and endTime at day 3 00:00, rows up to day 4 00:00 are read, covering days 1 to 3. Days
        // without instances get no entry. groupBy keeps first-seen order, which follows createdAt,
        // not date.
        return getInstancesBetween(startTime, endTime + 24L * 60 * 60 * 1000).groupBy { fmt.format(java.util.Date(it.instanceDate)) }
            .map { (day, list) -> DailyTaskStats(day, list.size, list.count { it.isCompleted }) }
    }
}
