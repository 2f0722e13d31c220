package com.landevia.todo.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.landevia.todo.model.StatisticsType
import com.landevia.todo.repository.HomeStatisticsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 首页工作台相关Vm类
 */
class HomeViewModel(
    private val statisticsRepository: HomeStatisticsRepository,
) : ViewModel() {

    private val _statisticsData =
        MutableLiveData<Map<StatisticsType, String>>()
    val statisticsDataLive = _statisticsData

    fun loadStatisticsData() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val map = mutableMapOf<StatisticsType, String>()
                // A failure partway keeps the entries already added, so observers may receive a
                // partial map rather than nothing.
                try {
                    val taskCount = statisticsRepository.getTaskTodayStats()
                    // Each pair renders as "first/second", e.g. (3, 5) becomes "3/5".
                    map[StatisticsType.TASK_TODAY] = "${taskCount.first}/${taskCount.second}"

                    val habitCount = statisticsRepository.getHabitTodayStats()
                    map[StatisticsType.HABIT_TODAY] = "${habitCount.first}/${habitCount.second}"

                    val focusMinutes = statisticsRepository.getFocusTodayMinutes()
                    map[StatisticsType.FOCUS_TODAY] = focusMinutes.formatMinutesToHoursAndMinutes()

                    val (usedMinutes, balanceMinutes) = statisticsRepository.getEntertainmentUsedAndBalanceMinutes()
                    map[StatisticsType.ENTERTAINMENT_BALANCE] = "${balanceMinutes}m"
                    map[StatisticsType.ENTERTAINMENT_USED] = "${usedMinutes}m"

                    // A null point count shows as "--" instead of "null".
                    map[StatisticsType.POINTS] = statisticsRepository.getCurrentPoints()?.toString() ?: "--"

                } catch (e: Exception) {
                    Log.e("HomeViewModel", "loadStatisticsData failed", e)
                }
                map
            }
            // Set on the main thread after withContext returns, so the map is published once,
            // complete or partial.
            _statisticsData.value = result

        }
    }

}
