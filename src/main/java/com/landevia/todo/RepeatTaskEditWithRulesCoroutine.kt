/*
 * Saves new repeat rules for an existing series in the scope the user picked, then notifies and
 * closes the dialog. ALL chooses between a global update and a rules-only update. FUTURE rewrites
 * the series from the start of the day of fragment.startDate, and ONLY touches nothing. Failures
 * show a toast and leave the dialog open, while cancellation is rethrown.
 */
package com.landevia.todo

import android.widget.Toast
import app.lockdown.DateUtils
import kotlinx.coroutines.CancellationException

internal class RepeatTaskEditWithRulesCoroutine(
    private val scope: AddTodoDialogFragment.EffectScope,
    private val isChecked: Boolean,
    private val isSameDay: Boolean,
    private val originalTime: Long,
    private val newTime: Long,
    private val fragment: AddTodoDialogFragment,
    private val title: String,
    private val isRepeatAll: Boolean,
    private val isRepeatPeriod: Boolean,
    private val days: List<Int>,
) {
    suspend operator fun invoke() {
        // hasRepeatEnd 0 means the series is open-ended, and that is sent to the repository as an
        // end date of 0.
        val effectiveRepeatEndDate = if (fragment.hasRepeatEnd == 0) 0L else fragment.repeatEndDate
        try {
            when (scope) {
                AddTodoDialogFragment.EffectScope.ALL -> {
                    // The global update, which also passes the new start date, runs when isChecked
                    // is true unless isSameDay holds and both times match. Otherwise only the
                    // title, days, flags and end date are updated.
                    if (isChecked && !(isSameDay && originalTime == newTime)) {
                        fragment.repositoryLazy.value.updateRepeatTaskGlobally(
                            fragment.seriesId, title, isRepeatAll, isRepeatPeriod, days,
                            startDate = fragment.repeatStartDate, repeatEndDate = effectiveRepeatEndDate,
                        )
                    } else {
                        fragment.repositoryLazy.value.updateRepeatTaskWithNewRules(
                            fragment.seriesId, repeatEndDate = effectiveRepeatEndDate,
                            title, days, isRepeatAll, isRepeatPeriod,
                        )
                    }
                }
                AddTodoDialogFragment.EffectScope.FUTURE -> {
                    val today = DateUtils.startOfDay(fragment.startDate)
                    // When isChecked is false, the anchor is the start of the day of
                    // fragment.startDate; otherwise the stored originalTime is used.
                    val anchor = if (!isChecked) today else originalTime
                    fragment.repositoryLazy.value.updateRepeatTaskFromDate(
                        fragment.seriesId, today, title, isRepeatAll, isRepeatPeriod, days,
                        anchor, repeatEndDate = effectiveRepeatEndDate,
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
            fragment.onComplete?.invoke()
            fragment.dismiss()
        } catch (e: Exception) {
            Toast.makeText(fragment.requireContext(), e.message, Toast.LENGTH_SHORT).show()
        }
    }
}
