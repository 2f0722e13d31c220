/*
 * Loads one day's focus totals, the selected label or else today, in a coroutine and stores
 * session count and minutes.
 */
package com.landevia.todo.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import mode.FragmentModeAppResolver
import java.util.Date

/**
 * 加载所选日期的专注数据
 * 专注组数与专注时长
 */
fun StatisticsViewModel.loadDailyFocus() {
    viewModelScope.launch {
        // When no label is selected, this uses today. Passing the same string as start and end
        // makes the repository query a single day.
        val date = mutableSelectedLabel.value ?: dateFormat.format(Date())

        // 单日查询：起止日期相同；专注组数 = 会话数，专注时长 = 会话分钟数。
        val lockdownModeList = FragmentModeAppResolver.buildModeList(getApplication())
        val dailySummary = statisticsRepository.getLockdownSummary(date, date, lockdownModeList)

        val completedGroups = dailySummary.totalSessions
        val focusMinutes = dailySummary.totalMinutes

        mutableCompletedCount.value = completedGroups
        mutablePomodoroCount.value = focusMinutes
    }
}
