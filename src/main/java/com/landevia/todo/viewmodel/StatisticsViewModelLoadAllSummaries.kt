/*
 * Builds the statistics summary in one coroutine, filling the view model's mutable state with
 * focus totals, task progress and habit figures. Focus figures cover a cumulative span from a
 * saved or default start date up to today. Task figures cover the span picked by the selected time
 * range. Habit figures always use every habit. Partway through, it calls loadDailyFocus, which
 * launches its own coroutine and so may finish in either order relative to the rest of this one.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.landevia.todo.R
import com.landevia.todo.statistics.TimeRange
import kotlinx.coroutines.launch
import mode.FragmentModeAppResolver
import app.lockdown.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 加载所有汇总数据
 * 根据时间范围计算各项统计汇总
 */
fun StatisticsViewModel.loadAllSummaries() {
    viewModelScope.launch {
        // With no selected range, the summary falls back to a single day.
        val range = mutableTimeRange.value ?: TimeRange.DAY
        // The formatter and every Calendar below share DateUtils.timeZone, so day boundaries agree
        // between computed dates and formatted strings.
        val dateString = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
            timeZone = DateUtils.timeZone
        }
        val endDate = Date()

        // 根据时间范围计算日期
        val (startDateStr, endDateStr) = when (range) {
            TimeRange.DAY -> {
                val dateStr = dateString.format(endDate)
                dateStr to dateStr
            }
            TimeRange.WEEK -> {
                val calendar = Calendar.getInstance(DateUtils.timeZone).apply { time = endDate }
                // 从SharedPreferences获取周起始日
                val statisticsPrefs = getApplication<Application>()
                    .getSharedPreferences("statistics_settings", android.content.Context.MODE_PRIVATE)
                // The week start is stored as a Calendar day-of-week constant and defaults to
                // MONDAY when never saved.
                val weekStart = statisticsPrefs.getInt("week_start", java.util.Calendar.MONDAY)
                val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                // This counts the days back to the week start, and adding 7 keeps the operand
                // non-negative before the modulo. For example, Sunday (1) with a Monday (2) start
                // gives (1 - 2 + 7) % 7 = 6 days back.
                val daysToSubtract = (dayOfWeek - weekStart + 7) % 7
                calendar.add(Calendar.DAY_OF_YEAR, -daysToSubtract)
                val start = dateString.format(calendar.time)
                // The end is always start plus 6 days, a full seven-day week, so it can lie after
                // today.
                calendar.add(Calendar.DAY_OF_YEAR, 6)
                val end = dateString.format(calendar.time)
                start to end
            }
            TimeRange.MONTH -> {
                val calendar = Calendar.getInstance(DateUtils.timeZone).apply { time = endDate }
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                val start = dateString.format(calendar.time)
                // getActualMaximum yields 28 to 31 depending on the month and leap year, so the
                // end is that month's real last day.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                val end = dateString.format(calendar.time)
                start to end
            }
            TimeRange.QUARTER -> {
                val calendar = Calendar.getInstance(DateUtils.timeZone).apply { time = endDate }
                val month = calendar.get(Calendar.MONTH)
                // Calendar months are zero-based, so integer division picks the quarter's first
                // month. For example, month 7 gives 7 / 3 * 3 = 6, the first month of the third
                // quarter.
                val quarterStartMonth = (month / 3) * 3
                calendar.set(Calendar.MONTH, quarterStartMonth)
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                val start = dateString.format(calendar.time)
                // Adding three months and then subtracting one day lands on the quarter's last
                // day, for example the first of month 6 becoming the last day of month 8.
                calendar.add(Calendar.MONTH, 3)
                calendar.add(Calendar.DAY_OF_YEAR, -1)
                val end = dateString.format(calendar.time)
                start to end
            }
            TimeRange.YEAR -> {
                val calendar = Calendar.getInstance(DateUtils.timeZone).apply { time = endDate }
                calendar.set(Calendar.MONTH, Calendar.JANUARY)
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                val start = dateString.format(calendar.time)
                calendar.set(Calendar.MONTH, Calendar.DECEMBER)
                calendar.set(Calendar.DAY_OF_MONTH, 31)
                val end = dateString.format(calendar.time)
                start to end
            }
        }

        // The same mode list is passed to every focus query here, so all focus figures count the
        // same modes.
        val lockdownModeList = FragmentModeAppResolver.buildModeList(getApplication())
        // today comes from the view model's dateFormat, not the local dateString, and ends the
        // cumulative focus span.
        val today = dateFormat.format(Date())

        // 累计专注起始日期：用户从未设置过时，使用 resolveDefaultCumulativeStartDate；
        // 一旦保存过任意值即使用用户配置（空值回退为今天）。
        val statsSp = getApplication<Application>()
            .getSharedPreferences(
                "statistics_settings",
                android.content.Context.MODE_PRIVATE
            )
        // contains separates a key that was never written from one saved as blank. A blank or null
        // saved value still falls back to today, not to the repository default.
        val isUserSet = statsSp.contains("focus_cumulative_start_date")
        val effectiveStart: String = if (isUserSet) {
            val userConfiguredStart = statsSp
                .getString("focus_cumulative_start_date", null)
            userConfiguredStart?.takeIf { it.isNotBlank() } ?: today
        } else {
            statisticsRepository.resolveDefaultCumulativeStartDate(lockdownModeList)
        }

        // 记录生效的起始日期
        pendingLabel = effectiveStart

        // 专注次数 = 会话数；连续专注 = 区间内专注分钟数
        val lockdownSummary = statisticsRepository.getLockdownSummary(effectiveStart, today, lockdownModeList)
        // Focus count takes total sessions, and the streak field takes total minutes over the
        // cumulative span.
        mutableDailyFocusCount.value = lockdownSummary.totalSessions
        mutableStreakCount.value = lockdownSummary.totalMinutes
        val distinctDays = statisticsRepository.countDaysWithFocusRecords(effectiveStart, today, lockdownModeList)
        // The average divides by days that have focus records, not by calendar days. For example,
        // 300 minutes over 4 recorded days gives 75.0. Zero recorded days gives 0.0 instead of
        // dividing by zero.
        val avgMinutesAllTime = if (distinctDays > 0) {
            lockdownSummary.totalMinutes.toDouble() / distinctDays
        } else 0.0
        mutableAverageFocus.value = avgMinutesAllTime
        // The date itself is shown only when the user set it. Otherwise a fixed string resource is
        // shown, even though effectiveStart holds a computed date.
        mutableCumulativeStartLabel.value = if (isUserSet) effectiveStart else
            getApplication<Application>().getString(R.string.focus_cumulative_start_date_default)

        // 加载当日专注数据
        loadDailyFocus()

        // 按所选时间范围统计逾期任务数
        val taskSummary = statisticsRepository.getTaskSummary(startDateStr, endDateStr)
        val totalTasks = taskSummary.totalTasks
        val completedTasks = taskSummary.completedTasks
        // 待办进度：所选时间范围内已完成/总数
        mutableTaskProgress.value = "$completedTasks/$totalTasks"
        // The open tasks of the chosen range dated up to today, shown as the overdue count.
        val remainingTasks = taskSummary.overdueTasks
        // The label shows overdueTasks from the range summary, not total minus completed.
        mutableSubheadline.value = "${remainingTasks}条逾期"

        // 计算最长习惯连续天数（取所有习惯中最长的 bestStreak）
        val habits = statisticsRepository.habitDao.getAllHabits()
        // 习惯进度：今日已打卡/全部习惯
        mutableMonthProgress.value = "${habits.count { (it.lastCheckInDate ?: 0L) >= DateUtils.todayStartMillis() }}/${habits.size}"
        // With no habits, maxOfOrNull gives null and the headline falls back to 0. In the progress
        // above, a null lastCheckInDate counts as 0, so that habit is never checked in today.
        val maxStreak = habits.maxOfOrNull { it.bestStreak } ?: 0
        mutableHeadline.value = "连续${maxStreak}天"
    }
}
