/*
 * Holds the home screen's statistics state: which statistic types are shown, and the display text
 * for each. The selection is kept as a JSON array in private SharedPreferences. It is restored in
 * init and rewritten by setStatisticsTypes. loadStatisticsData queries HomeStatisticsRepository on
 * the IO dispatcher, builds a type-to-text map and publishes it on the main thread.
 * refreshStudyRoomStatus fetches the user's current study room separately, reporting null on any
 * failure.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.model.StatisticsType
import com.landevia.todo.repository.HomeStatisticsRepository
import com.landevia.todo.repository.StudyRoomRepository
import com.landevia.todo.api.StudyRoomMeDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.util.Log
import org.json.JSONArray

/**
 * 首页统计 ViewModel - 管理首页统计数据的选择
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * 格式化时长
     */
    private fun formatDuration(minutes: Int): String {
        // Minutes of 60 or more split into hours and remainder, so 125 gives "2h 5m" and exactly
        // 60 gives "1h 0m"; 45 gives "45m".
        return if (minutes >= 60) {
            val hours = minutes / 60
            val mins = minutes % 60
            "${hours}h ${mins}m"
        } else {
            "${minutes}m"
        }
    }

    /**
     * Must stay declared above init, because Kotlin runs property initializers and init blocks in
     * textual order and init reads this.
     */
    private val prefs: SharedPreferences = application.getSharedPreferences("home_statistics_prefs", android.content.Context.MODE_PRIVATE)
    private val statisticsRepository = HomeStatisticsRepository(application)

    // 选中的统计类型列表
    private val _selectedStatistics = MutableLiveData<List<StatisticsType>>()
    val selectedStatistics: LiveData<List<StatisticsType>> = _selectedStatistics

    private val _statisticsData =
        MutableLiveData<Map<StatisticsType, String>>()
    val statisticsDataLive = _statisticsData

    /**
     * Stats are read one after another into the same map. If one call throws, the entries filled
     * before it remain and later ones are absent; for example, a failure in getHabitTodayStats
     * leaves only TASK_TODAY.
     */
    fun loadStatisticsData() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val map = mutableMapOf<StatisticsType, String>()
                try {
                    val taskCount = statisticsRepository.getTaskTodayStats()
                    // The pair is shown as done/total, for example 3/5.
                    map[StatisticsType.TASK_TODAY] = "${taskCount.first}/${taskCount.second}"

                    val habitCount = statisticsRepository.getHabitTodayStats()
                    map[StatisticsType.HABIT_TODAY] = "${habitCount.first}/${habitCount.second}"

                    val focusMinutes = statisticsRepository.getFocusTodayMinutes()
                    map[StatisticsType.FOCUS_TODAY] = formatDuration(focusMinutes)

                    // The repository pair is ordered used first, then balance.
                    val (usedMinutes, balanceMinutes) = statisticsRepository.getEntertainmentUsedAndBalanceMinutes()
                    map[StatisticsType.ENTERTAINMENT_BALANCE] = "${balanceMinutes}m"
                    map[StatisticsType.ENTERTAINMENT_USED] = "${usedMinutes}m"

                    // A null point total is shown as "--" rather than left out of the map.
                    map[StatisticsType.POINTS] = statisticsRepository.getCurrentPoints()?.toString() ?: "--"

                } catch (e: Exception) {
                    Log.e("HomeViewModel", "loadStatisticsData failed", e)
                }
                map
            }
            // This runs after withContext returns, back on viewModelScope's main dispatcher, so
            // setting value directly is allowed.
            _statisticsData.value = result

        }
    }

    init {
        // Stored as a JSON array of StatisticsType.value; values no longer in the enum are dropped.
        val saved = prefs.getString("selected_statistics", null)?.let { json ->
            JSONArray(json).let { a -> (0 until a.length()).mapNotNull { i -> StatisticsType.values().firstOrNull { it.value == a.getString(i) } } }
        }
        // Defaults apply only when the key was never written; a saved empty array yields an empty
        // selection.
        _selectedStatistics.value = saved ?: StatisticsType.defaultStatisticsTypes()
    }

    fun setStatisticsTypes(types: Set<StatisticsType>) {
        val list = types.toList()
        // The list order follows the set's iteration order, and apply writes to disk
        // asynchronously.
        prefs.edit().putString("selected_statistics", JSONArray(list.map { it.value }).toString()).apply()
        _selectedStatistics.value = list
    }

    /** The study room the user is in (GET /me), null when none or not logged in. */
    val studyRoomStatus = MutableLiveData<StudyRoomMeDto?>()

    /**
     * runCatching maps any exception to null, the same value used for "no room".
     */
    fun refreshStudyRoomStatus() {
        viewModelScope.launch {
            studyRoomStatus.value = runCatching { StudyRoomRepository.getInstance(getApplication()).getMeOrNull() }.getOrNull()
        }
    }
}
