/*
 * Applies the user's chosen scope when a repeating task is turned back into a single task, then
 * closes the dialog. ALL converts from the time passed in, FUTURE from the start of the day of
 * fragment.startDate, and ONLY changes nothing in the repository. A repository failure shows a
 * toast and stops before onComplete, and cancellation is rethrown.
 */
package com.landevia.todo

import android.widget.Toast
import app.lockdown.DateUtils
import kotlinx.coroutines.CancellationException

internal class RepeatTaskEditSaveCoroutine(
    private val scope: AddTodoDialogFragment.EffectScope,
    private val fragment: AddTodoDialogFragment,
    private val originalTime: Long,
    private val title: String,
    private val isRepeatAll: Boolean,
    private val isRepeatPeriod: Boolean,
) {
    suspend operator fun invoke() {
        try {
            when (scope) {
                AddTodoDialogFragment.EffectScope.ALL -> fragment.repositoryLazy.value.convertRepeatToSingle(
                    fragment.seriesId, originalTime, title, isRepeatAll, isRepeatPeriod, originalTime,
                )
                AddTodoDialogFragment.EffectScope.FUTURE -> {
                    val today = DateUtils.startOfDay(fragment.startDate)
                    fragment.repositoryLazy.value.convertRepeatToSingle(
                        fragment.seriesId, today, title, isRepeatAll, isRepeatPeriod, today,
                    )
                }
                AddTodoDialogFragment.EffectScope.ONLY -> Unit
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Toast.makeText(fragment.requireContext(), e.message, Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // onComplete runs only after a successful repository step, and before dismiss.
            fragment.onComplete?.invoke()
            fragment.dismiss()
        } catch (e: Exception) {
            Toast.makeText(fragment.requireContext(), e.message, Toast.LENGTH_SHORT).show()
        }
    }
}
