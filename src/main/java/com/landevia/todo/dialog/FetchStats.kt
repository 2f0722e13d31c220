/*
 * Suspending loader that reads weekly stats for statsType between startDate and endDate from a
 * repository built on the dialog's context.
 */
package com.landevia.todo.dialog

import com.landevia.todo.repository.AppUsageStatsRepository

class FetchStats(
    private val dialog: AppUsageWeekTrendDialog,
    private val statsType: String,
    private val startDate: String,
    private val endDate: String
) {
    suspend fun execute() = run {
        val repository = AppUsageStatsRepository(dialog.requireContext())
        repository.getWeeklyStatsForPackage(statsType, startDate, endDate)
    }
}
