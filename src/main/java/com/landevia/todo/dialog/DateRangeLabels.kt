/*
 * Builds labels for the seven days ending today: start and end dates in the dialog's dateFormat,
 * plus one shortDateFormat label per day, oldest first.
 */
package com.landevia.todo.dialog

import java.util.Calendar

class DateRangeLabels(
    private val dialog: AppUsageWeekTrendDialog
) {
    fun execute(): Triple<String, String, List<String>> {
        val calendar = Calendar.getInstance()
        val endDate = calendar.time
        calendar.add(Calendar.DAY_OF_YEAR, -6)
        val startDate = calendar.time
        val startLabel = dialog.dateFormat.format(startDate)
        val endLabel = dialog.dateFormat.format(endDate)
        val labels = mutableListOf<String>()
        for (i in 0..6) {
            // Resetting to startDate on each pass makes offset i absolute, so i = 0..6 runs from
            // six days ago through today.
            calendar.time = startDate
            calendar.add(Calendar.DAY_OF_YEAR, i)
            labels.add(dialog.shortDateFormat.format(calendar.time))
        }
        return Triple(startLabel, endLabel, labels)
    }
}
