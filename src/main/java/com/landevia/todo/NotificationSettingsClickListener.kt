package com.landevia.todo

import android.view.View
import androidx.navigation.fragment.findNavController

/**
 * Each index opens the time picker of one row, but only when the row is enabled; otherwise the
 * click does nothing.
 */
class NotificationSettingsClickListener(
    private val fragment: NotificationSettingsFragment,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (index) {
            0 -> with(fragment) {
                findNavController().navigateUp()
            }
            1 -> with(fragment) {
                if (binding!!.layoutDailySummaryTime.isEnabled) {
                    showTimePicker(viewModel.dailySummaryTime.value, DailySummaryTimeCallback(fragment))
                }
            }
            2 -> with(fragment) {
                if (binding!!.layoutDndStart.isEnabled) {
                    showTimePicker(viewModel.dndStartTime.value, DndStartTimeCallback(fragment))
                }
            }
            else -> with(fragment) {
                // Every index other than 0, 1 and 2 picks the do-not-disturb end time.
                if (binding!!.layoutDndEnd.isEnabled) {
                    showTimePicker(viewModel.dndEndTime.value, DndEndTimeCallback(fragment))
                }
            }
        }
    }
}
