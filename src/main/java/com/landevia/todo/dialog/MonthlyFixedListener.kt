/*
 * Stores a monthly fixed-day rule on the repeat dialog (the chosen days string, dayCount 7,
 * cycleDays 0), refreshes its views, confirms through onConfirm and dismisses it.
 */
package com.landevia.todo.dialog

import app.dialog.RepeatAdvancedDialog

class MonthlyFixedListener(
    private val dialog: RepeatAdvancedDialog
) : (String) -> Unit {
    override fun invoke(repeatDays: String) {
        dialog.frequency = "monthly_fixed"
        dialog.repeatDays = repeatDays
        dialog.dayCount = 7
        dialog.cycleDays = 0
        dialog.updateFrequencyViews()
        dialog.onConfirm(dialog.frequency, dialog.repeatDays, dialog.dayCount, dialog.cycleDays)
        dialog.dismiss()
    }
}
