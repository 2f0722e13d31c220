/*
 * Gathers statistics-page data by delegating to the focus-record and task-instance DAOs. Focus and
 * lockdown queries take the date strings as given. Task queries first turn the dates into epoch
 * milliseconds with the shared SimpleDateFormat. The detail-page method runs its two task queries
 * concurrently and returns them together.
 */
package com.landevia.todo.repository

import android.app.Application
import app.model.wrapper.FocusDistributionResult
import app.model.wrapper.FocusDistributionSlice
import app.todo.dao.HabitDao
import app.todo.dao.LockdownDao
import app.todo.dao.LockdownSummary
import app.todo.dao.TaskSummary
import app.todo.dao.TodoInstanceDao
import java.text.SimpleDateFormat
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * 统计页面聚合读取 Repository。
 */
class StatisticsPageRepository(
    val habitDao: HabitDao,
    private val todoInstanceDao: TodoInstanceDao,
    private val lockDownRecordDao: LockdownDao,
    private val dateFormat: SimpleDateFormat
) {

    /** 默认累计模式的起始日期：取最近若干个习惯中最早的日期 */
    suspend fun resolveDefaultCumulativeStartDate(habitIdsForWriteOps: ArrayList<String>?): String {
        // The mode list is ignored; the earliest date is always taken over the 30 most recent
        // focus records.
        return lockDownRecordDao.getEarliestNHabitDates(30)
    }

    /** 在指定日期范围内有专注记录的天数 */
    suspend fun countDaysWithFocusRecords(startDate: String, endDate: String, habitIds: List<String>?): Int {
        return lockDownRecordDao.countDaysWithFocusRecords(startDate, endDate, habitIds)
    }

    /** 封禁统计摘要 */
    suspend fun getLockdownSummary(startDate: String, endDate: String, habitIds: List<String>?): LockdownSummary {
        return lockDownRecordDao.getLockDownStatsSummary(startDate, endDate, habitIds)
    }

    /** 专注时长分布 */
    suspend fun getFocusDistribution(
        db: Application,
        startDate: String,
        endDate: String,
        habitIds: ArrayList<String>?
    ): FocusDistributionResult {
        // One slice per preset name (or source when unnamed), largest first.
        val records = lockDownRecordDao.recordsByDay(startDate, endDate, habitIds)
        // Each record is a pair of its day and the record itself, and the total sums all durations
        // in the range.
        val total = records.sumOf { it.second.duration }
        // For example, durations 30 and 10 under label A and 60 under B give a total of 100, so A
        // gets 40 minutes at 40% and B gets 60 at 60%. A total of zero gives 0% for every slice.
        val slices = records.groupBy({ it.second.presetNameSnapshot ?: it.second.source }, { it.second.duration })
            .map { (label, m) -> FocusDistributionSlice(label, m.sum(), if (total > 0) m.sum() * 100f / total else 0f) }
            .sortedByDescending { it.minutes }
        // The third value counts distinct days among the records, not the number of records.
        return FocusDistributionResult(slices, total, records.map { it.first }.distinct().size)
    }

    /** 限屏每日时长 */
    suspend fun getDailyLockdownMinutes(startDate: String, endDate: String, habitIds: List<String>?): List<app.todo.dao.DailyMinutes> {
        return lockDownRecordDao.getDailyLockdownFocusMinutes(startDate, endDate, habitIds)
    }

    /** 指定日期范围内的任务汇总 */
    suspend fun getTaskSummary(startDate: String, endDate: String): TaskSummary {
        val startMillis = dateFormat.parse(startDate)?.time ?: 0L
        val endMillis = dateFormat.parse(endDate)?.time ?: 0L
        // Open tasks dated before the current time count as overdue. A date that fails to parse
        // becomes 0L, i.e. the epoch, rather than an error.
        return todoInstanceDao.getTaskStatistics(startMillis, endMillis, System.currentTimeMillis())
    }

    /** 某一天（从当天零点起 24 小时）的任务实例 */
    suspend fun getTasksForDay(date: String) = (dateFormat.parse(date)?.time ?: 0L).let { dayStart ->
        todoInstanceDao.getInstancesBetween(dayStart, dayStart + 24L * 60 * 60 * 1000)
    }

    /** 任务汇总与按天的（已完成数, 总数）统计，两项查询并发执行 */
    suspend fun getTaskDetailPageData(startDate: String, endDate: String): Pair<TaskSummary, Map<String, Pair<Int, Int>>> = coroutineScope {
        // Both bounds are parsed once, before either async block starts, and both queries share
        // them.
        val startMillis = dateFormat.parse(startDate)?.time ?: 0L
        val endMillis = dateFormat.parse(endDate)?.time ?: 0L
        val summaryD = async {
            // The range end is passed as the overdue cutoff here, where getTaskSummary passes the
            // current time.
            todoInstanceDao.getTaskStatistics(startMillis, endMillis, endMillis)
        }
        val dailyD = async {
            // If two rows share a day key, associate keeps the later one.
            todoInstanceDao.getDailyTaskStats(startMillis, endMillis).associate { it.day to (it.completed to it.total) }
        }
        // coroutineScope returns only after both queries finish. If one of them throws, the other
        // is cancelled and the exception propagates.
        summaryD.await() to dailyD.await()
    }
}
