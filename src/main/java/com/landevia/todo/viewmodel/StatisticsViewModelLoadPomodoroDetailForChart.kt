/*
 * Builds chart data for a year or a month and publishes it as PomodoroChartData. Summary figures
 * come from getLockdownSummary and per-day minutes from getDailyLockdownMinutes, both over the
 * same range and mode list. In year mode, the daily rows are summed into yyyy-MM buckets. In month
 * mode, they are laid out day by day. Either way, every period in the range appears, with 0 where
 * there is no data.
 */
package com.landevia.todo.viewmodel

import androidx.lifecycle.viewModelScope
import state.PomodoroChartData
import state.PomodoroChartStats
import kotlinx.coroutines.launch
import mode.FragmentModeAppResolver
import app.lockdown.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 加载图表用的专注明细数据。
 *
 * @param isWeekly true=全年模式（按月聚合每日专注时长），false=全月模式（按天展示每日专注时长）
 * @param relativeYearOffset 仅 isWeekly=true 时使用
 * @param relativeMonthOffset 仅 isWeekly=false 时使用
 */
fun StatisticsViewModel.loadPomodoroDetailForChart(
    isWeekly: Boolean,
    relativeYearOffset: Int,
    relativeMonthOffset: Int
) {
    viewModelScope.launch {
        // isWeekly = true selects the whole-year range, not a week.
        val (rangeStart, rangeEnd) = if (isWeekly) {
            yearRange(relativeYearOffset)
        } else {
            monthRange(relativeMonthOffset)
        }
        val modeList = FragmentModeAppResolver.buildModeList(getApplication())
        val result = statisticsRepository.getLockdownSummary(rangeStart, rangeEnd, modeList)

        // 每日专注时长 (day, totalMinutes) 列表
        val dailyMinutes = statisticsRepository.getDailyLockdownMinutes(rangeStart, rangeEnd, modeList)
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
            timeZone = DateUtils.timeZone
        }
        val dailyMinutesPairs = if (isWeekly) {
            // 全年：本地按 YYYY-MM 聚合 dailyMinutes 得月度 totals
            val monthBuckets = dailyMinutes.groupBy { it.day.substring(0, 7) }
            val monthSums = monthBuckets.mapValues { (_, sums) ->
                sums.sumOf { it.totalMinutes }
            }
            // 遍历区间内每个月，无数据的月份记 0
            val months = mutableListOf<Pair<String, Int>>()
            // The !! throws if a range bound does not parse as yyyy-MM-dd.
            val c = Calendar.getInstance(DateUtils.timeZone).apply { time = fmt.parse(rangeStart)!! }
            val endC = Calendar.getInstance(DateUtils.timeZone).apply { time = fmt.parse(rangeEnd)!! }
            // Comparing year first and then month makes the loop include the end month itself.
            while (c.get(Calendar.YEAR) < endC.get(Calendar.YEAR) ||
                   (c.get(Calendar.YEAR) == endC.get(Calendar.YEAR) &&
                    c.get(Calendar.MONTH) <= endC.get(Calendar.MONTH))
            ) {
                // Calendar months are zero-based, so this adds 1 and pads to two digits to match
                // the yyyy-MM bucket keys.
                val key = "${c.get(Calendar.YEAR)}-${(c.get(Calendar.MONTH) + 1).toString().padStart(2, '0')}"
                months += key to (monthSums[key] ?: 0)
                c.add(Calendar.MONTH, 1)
            }
            months
        } else {
            // 全月：遍历区间内每一天，无数据日记 0
            val daysInMonthMap = dailyMinutes.associate { it.day to it.totalMinutes }
            val calDays = mutableListOf<Pair<String, Int>>()
            val c = Calendar.getInstance(DateUtils.timeZone).apply { time = fmt.parse(rangeStart)!! }
            val endC = Calendar.getInstance(DateUtils.timeZone).apply { time = fmt.parse(rangeEnd)!! }
            // The !after test makes the end day inclusive.
            while (!c.after(endC)) {
                // A lookup only hits when the repository's day strings use this same yyyy-MM-dd
                // form.
                val key = fmt.format(c.time)
                calDays += key to (daysInMonthMap[key] ?: 0)
                c.add(Calendar.DAY_OF_YEAR, 1)
            }
            calDays
        }

        // The unlock figure is sessions minus unlocks, clamped at zero. For example, 5 sessions
        // with 7 unlocks gives 0, not -2.
        val chartStats = PomodoroChartStats(
            avgMinutes = result.avgMinutes,
            totalPomodoros = result.totalSessions,
            pomodoroUnlockCount = (result.totalSessions - result.totalUnlocks).coerceAtLeast(0),
            totalFocusMinutes = result.totalMinutes
        )
        mutableDailyFocus.value = PomodoroChartData(
            chartStats,
            dailyMinutesPairs,
            emptyMap<Any, Any>()
        )
    }
}
