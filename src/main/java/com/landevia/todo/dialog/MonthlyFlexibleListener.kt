/*
 * Stores a monthly flexible rule with empty repeatDays, the count as dayCount and cycleDays 0,
 * then refreshes views, confirms and dismisses.
 */
package com.landevia.todo.dialog

import app.dialog.RepeatAdvancedDialog

class MonthlyFlexibleListener(
    private val dialog: RepeatAdvancedDialog
) : (Int) -> Unit {
    override fun invoke(count: Int) {
        dialog.frequency = "monthly_flexible"
        dialog.repeatDays = ""
        dialog.dayCount = count
        dialog.cycleDays = 0
        dialog.updateFrequencyViews()
        dialog.onConfirm(dialog.frequency, dialog.repeatDays, dialog.dayCount, dialog.cycleDays)
        dialog.dismiss()
    }
}
