/*
 * Stores a cycle rule on the repeat dialog (the count goes into cycleDays, dayCount is fixed at
 * 7), refreshes its views, reports all four values through onConfirm, then dismisses it.
 */
package com.landevia.todo.dialog

import app.dialog.RepeatAdvancedDialog

class CycleListener(
    private val dialog: RepeatAdvancedDialog
) : (Int, String) -> Unit {
    override fun invoke(count: Int, cycleDays: String) {
        dialog.frequency = "cycle"
        dialog.repeatDays = cycleDays
        dialog.dayCount = 7
        dialog.cycleDays = count
        dialog.updateFrequencyViews()
        dialog.onConfirm(dialog.frequency, dialog.repeatDays, dialog.dayCount, dialog.cycleDays)
        dialog.dismiss()
    }
}
