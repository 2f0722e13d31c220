/*
 * Suspending wrapper that loads and binds the trend chart from startDate.
 */
package com.landevia.todo.dialog

class OnViewCreatedLoad(
    private val dialog: AppUsageWeekTrendDialog,
    private val startDate: String
) {
    suspend fun execute() {
        dialog.loadAndBindChart(startDate)
    }
}
