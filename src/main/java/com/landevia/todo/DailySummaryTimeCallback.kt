/*
 * Forwards a time string picked in a dialog to the daily summary time setter.
 */
package com.landevia.todo

internal class DailySummaryTimeCallback(
    private val fragment: NotificationSettingsFragment,
) : (String) -> Unit {

    override fun invoke(time: String) {
        fragment.viewModel.setDailySummaryTime(time)
    }
}
