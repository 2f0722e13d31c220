package com.landevia.todo.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.model.StatisticsType
import com.landevia.todo.repository.HomeStatisticsData
import com.landevia.todo.repository.HomeStatisticsRepository
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * 首页统计 ViewModel - 管理首页统计数据的选择
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * 格式化时长
     */
    private fun formatDuration(minutes: Int): String {
        // For example, 125 gives "2h 5m" and 59 gives "59m". Negative values take the minutes
        // branch.
        return if (minutes >= 60) {
            val hours = minutes / 60
            val mins = minutes % 60
            "${hours}h ${mins}m"
        } else {
            "${minutes}m"
        }
    }

    private val prefs: SharedPreferences = application.getSharedPreferences("home_statistics_prefs", android.content.Context.MODE_PRIVATE)
    private val statisticsRepository = HomeStatisticsRepository(application)

    // 选中的统计类型列表
    private val _selectedStatistics = MutableLiveData<List<StatisticsType>>()
    val selectedStatistics: LiveData<List<StatisticsType>> = _selectedStatistics

    // 统计数据（从Repository获取）
    private val _statisticsData = MutableLiveData<HomeStatisticsData>()
    val statisticsData: LiveData<HomeStatisticsData> = _statisticsData

    init {
        // 加载保存的选择
        val saved = prefs.getString("selected_statistics", null)
        // Unknown values in the stored JSON are dropped and at most four are kept. Valid JSON with
        // no known values gives an empty list, not the defaults.
        val defaultTypes = if (saved != null && saved.isNotEmpty()) {
            try {
                val jsonArray = JSONArray(saved)
                val list = mutableListOf<StatisticsType>()
                for (i in 0 until jsonArray.length()) {
                    val value = jsonArray.optString(i, "")
                    StatisticsType.values().find { it.value == value }?.let { list.add(it) }
                }
                list.take(4)
            } catch (e: Exception) {
                StatisticsType.defaultTypes()
            }
        } else {
            StatisticsType.defaultTypes()
        }
        _selectedStatistics.value = defaultTypes
    }

    /**
     * 从服务端加载统计数据
     */
    fun loadStatisticsData() {
        // Runs on the main dispatcher, so any switch to a background thread has to happen in
        // getStatisticsData.
        viewModelScope.launch {
            _statisticsData.value = statisticsRepository.getStatisticsData()
        }
    }

}
