/*
 * Loads the focus-type distribution for the selected date range into mutableTaskDetails as a
 * FocusDistributionUiState. When every mode preference is off, it publishes an empty zero-total
 * state and returns without querying the repository. Otherwise it queries the repository, builds a
 * total label, and for ranges other than DAY adds a daily average.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.landevia.todo.R
import com.landevia.todo.statistics.FocusDistributionRange
import app.model.wrapper.FocusDistributionUiState
import kotlinx.coroutines.launch
import mode.FragmentModeAppResolver

/**
 * 加载专注类型分布数据。
 * 数据按当前选中的日期范围查询。
 */
fun StatisticsViewModel.loadFocusDistribution() {
    viewModelScope.launch {
        val app = getApplication<Application>()
        // 所有专注类型开关都关闭时，直接发布空状态。
        val anyModeEnabled = app.getSharedPreferences("statistics_settings", 0).getBoolean("mode_open", true) ||
            app.getSharedPreferences("statistics_settings", 0).getBoolean("mode_immersive", true) ||
            app.getSharedPreferences("statistics_settings", 0).getBoolean("mode_self_control", true)
        // Each mode flag defaults to true, so this branch runs only when all three are stored as
        // false.
        if (!anyModeEnabled) {
            // The empty state still carries the selected range label and a zero-duration total, so
            // the header stays filled.
            val pair0 = getSelectedDateRange()
            mutableTaskDetails.value = FocusDistributionUiState(
                rangeLabel = if (pair0.first != pair0.second) "${pair0.first} ~ ${pair0.second}" else pair0.first,
                summaryText = app.getString(R.string.focus_distribution_total, formatDuration(app, 0)),
                showDailyAverage = distributionRange != FocusDistributionRange.DAY,
                slices = emptyList(),
                isEmpty = true
            )
            // The early return skips the repository query entirely.
            return@launch
        }
        val pair = getSelectedDateRange()
        val start = pair.first
        val end = pair.second
        val lockdownModeList = FragmentModeAppResolver.buildModeList(app)
        val dynamicResult = statisticsRepository.getFocusDistribution(app, start, end, lockdownModeList)
        val dateLabel = if (start != end) "$start ~ $end" else start
        // totalLabel：区间总专注时长，非按日范围且有天数时附加日均。
        var totalLabelText = app.getString(
            R.string.focus_distribution_total,
            formatDuration(app, dynamicResult.totalMinutes)
        )
        // The average is added only for ranges other than DAY with a positive day count, which
        // avoids dividing by zero. toInt truncates, so 250 minutes over 3 days shows 83.
        if (distributionRange != FocusDistributionRange.DAY && dynamicResult.dayCount > 0) {
            val avg = (dynamicResult.totalMinutes.toDouble() / dynamicResult.dayCount).toInt()
            totalLabelText += "  " + app.getString(
                R.string.focus_distribution_daily_avg,
                formatDuration(app, avg)
            )
        }
        // isEmpty follows the slices list, not totalMinutes.
        mutableTaskDetails.value = FocusDistributionUiState(
            rangeLabel = dateLabel,
            summaryText = totalLabelText,
            showDailyAverage = distributionRange != FocusDistributionRange.DAY,
            slices = dynamicResult.slices,
            isEmpty = dynamicResult.slices.isEmpty()
        )
    }
}
