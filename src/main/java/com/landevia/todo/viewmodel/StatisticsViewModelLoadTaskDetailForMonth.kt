/*
 * Turns a month offset into start and end dates and passes them, with completedOnly, to
 * runTaskDetailLoad in a coroutine.
 */
package com.landevia.todo.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * 按月维度加载任务明细。
 *
 * `relativeMonthOffset` 是相对当前月的偏移。
 */
fun StatisticsViewModel.loadTaskDetailForMonth(relativeMonthOffset: Int, completedOnly: Int) {
    viewModelScope.launch {
        val (startDate, endDate) = monthRange(relativeMonthOffset)
        runTaskDetailLoad(completedOnly, startDate, endDate)
    }
}
