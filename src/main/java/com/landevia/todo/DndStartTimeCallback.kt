/*
 * Forwards a time string picked in a dialog to the DND start time setter.
 */
package com.landevia.todo

internal class DndStartTimeCallback(
    private val fragment: NotificationSettingsFragment,
) : (String) -> Unit {

    override fun invoke(time: String) {
        fragment.viewModel.setDndStartTime(time)
    }
}
