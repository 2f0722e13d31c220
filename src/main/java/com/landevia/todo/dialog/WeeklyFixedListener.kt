/*
 * Stores a weekly fixed-day rule (the chosen days string, dayCount 7, cycleDays 0), then refreshes
 * views, confirms through onConfirm and dismisses.
 */
package com.landevia.todo.dialog

import app.dialog.RepeatAdvancedDialog

class WeeklyFixedListener(
    private val dialog: RepeatAdvancedDialog
) : (String) -> Unit {
    override fun invoke(repeatDays: String) {
        dialog.frequency = "weekly_fixed"
        dialog.repeatDays = repeatDays
        dialog.dayCount = 7
        dialog.cycleDays = 0
        dialog.updateFrequencyViews()
        dialog.onConfirm(dialog.frequency, dialog.repeatDays, dialog.dayCount, dialog.cycleDays)
        dialog.dismiss()
    }
}
