/*
 * Forwards a time string picked in a dialog to the DND end time setter.
 */
package com.landevia.todo

internal class DndEndTimeCallback(
    private val fragment: NotificationSettingsFragment,
) : (String) -> Unit {

    override fun invoke(time: String) {
        fragment.viewModel.setDndEndTime(time)
    }
}
