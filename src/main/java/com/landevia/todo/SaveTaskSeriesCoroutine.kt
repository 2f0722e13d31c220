/*
 * Creates a new task from the dialog: a repeating series when the repeat switch is checked,
 * otherwise a single task on fragment.startDate. It then calls onComplete and dismisses the
 * dialog. A repository failure shows the error in a toast and returns early, leaving the dialog
 * open.
 */
package com.landevia.todo

import android.widget.Toast

internal class SaveTaskSeriesCoroutine(
    private val fragment: AddTodoDialogFragment,
    private val title: String,
    private val isRepeatAll: Boolean,
    private val isRepeatPeriod: Boolean,
    private val days: List<Int>,
) {
    suspend operator fun invoke() {
        try {
            val isRepeat = fragment.binding.iconView.isChecked
            val repository = fragment.repositoryLazy.value
            if (isRepeat) {
                // hasRepeatEnd 0 means the series has no end, which is stored as 0.
                val effectiveRepeatEndDate = if (fragment.hasRepeatEnd == 0) 0L else fragment.repeatEndDate
                repository.createRepeatTask(
                    fragment.repeatStartDate, effectiveRepeatEndDate, title, days,
                    isRepeatAll, isRepeatPeriod,
                )
            } else {
                repository.createSingleTask(title, isRepeatAll, isRepeatPeriod, fragment.startDate)
            }
        } catch (e: Exception) {
            Toast.makeText(fragment.requireContext(), e.message, Toast.LENGTH_SHORT).show()
            return
        }
        try {
            fragment.onComplete?.invoke()
            fragment.dismiss()
        } catch (e: Exception) {
            Toast.makeText(fragment.requireContext(), e.message, Toast.LENGTH_SHORT).show()
        }
    }
}
