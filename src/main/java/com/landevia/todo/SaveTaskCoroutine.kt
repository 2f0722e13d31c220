/*
 * Saves edits to an existing task, choosing one of four paths by comparing the dialog state with
 * fragment.editingSeries. Single-to-repeat and single-to-single changes are written directly,
 * after which finish() notifies and closes. Repeat-to-single and repeat-to-repeat changes go to
 * fragment.runEffect with a scope callback, which launches the matching coroutine. Dates are
 * compared after DateUtils.startOfDay, so a difference in time of day alone does not count as a
 * change.
 */
package com.landevia.todo

import android.widget.Toast
import app.lockdown.DateUtils
import kotlinx.coroutines.CancellationException

internal class SaveTaskCoroutine(
    private val fragment: AddTodoDialogFragment,
    private val title: String,
    private val days: List<Int>,
    private val isRepeatAll: Boolean,
    private val isRepeatPeriod: Boolean,
) {
    suspend operator fun invoke() {
        val series = fragment.editingSeries
        // editingSeries is null when loading found no series, so there is nothing to compare
        // against.
        if (series == null) {
            Toast.makeText(fragment.requireContext(), "任务不存在", Toast.LENGTH_SHORT).show()
            return
        }
        val wasRepeat = series.repeatDays.isNotEmpty()
        val isRepeat = fragment.binding.iconView.isChecked
        val startDate = DateUtils.startOfDay(fragment.startDate)
        val newRepeatStart = DateUtils.startOfDay(fragment.repeatStartDate)
        val oldRepeatStart = DateUtils.startOfDay(series.repeatStartDate)
        // Both end dates become 0 when absent, so an open-ended series compares equal before and
        // after the edit.
        val newRepeatEnd = if (fragment.hasRepeatEnd == 0) 0L else DateUtils.startOfDay(fragment.repeatEndDate)
        val oldRepeatEnd = if (series.repeatEndDate == 0L) 0L else DateUtils.startOfDay(series.repeatEndDate)
        val oldDaySet = series.repeatDays.split(",").mapNotNull { it.toIntOrNull() }.toSet()
        // Any difference in title, flags or repeat mode counts as a change. The start date is
        // compared only for single tasks, while days, repeat start and repeat end are compared
        // only for repeating ones.
        if (
            title != series.title || isRepeatAll != series.important || isRepeatPeriod != series.urgent ||
            isRepeat != wasRepeat || !isRepeat && startDate != oldRepeatStart ||
            isRepeat && days.toSet() != oldDaySet || isRepeat && newRepeatStart != oldRepeatStart ||
            isRepeat && newRepeatEnd != oldRepeatEnd
        ) {
            if (!wasRepeat && isRepeat) {
                try {
                    fragment.repositoryLazy.value.convertSingleToRepeat(
                        fragment.seriesId, title, isRepeatAll, isRepeatPeriod, days,
                        repeatStartDate = fragment.repeatStartDate,
                        repeatEndDate = if (fragment.hasRepeatEnd == 0) 0L else fragment.repeatEndDate,
                    )
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Toast.makeText(fragment.requireContext(), e.message, Toast.LENGTH_SHORT).show()
                    return
                }
                finish()
            } else if (wasRepeat && !isRepeat) {
                // The current time is captured here, and the ALL scope later uses it as the
                // conversion point.
                val now = DateUtils.now()
                fragment.runEffect(
                    RepeatTaskEditScopeAction(fragment, now, title, isRepeatAll, isRepeatPeriod),
                )
            } else if (wasRepeat && isRepeat) {
                val isStartDateChanged = newRepeatStart != oldRepeatStart
                // When the old start is earlier than DateUtils.now() and the new start is both
                // different and earlier, a toast refuses the save and the dialog stays open.
                val isPastStartDate = oldRepeatStart < DateUtils.now()
                if (isStartDateChanged && isPastStartDate && DateUtils.startOfDay(newRepeatStart) < DateUtils.now()) {
                    Toast.makeText(fragment.requireContext(), "不能选择历史日期作为新开始日期", Toast.LENGTH_SHORT).show()
                } else {
                    fragment.runEffect(
                        RepeatTaskEditWithRulesAction(
                            fragment, isStartDateChanged, isPastStartDate, newRepeatStart, oldRepeatStart,
                            title, isRepeatAll, isRepeatPeriod, days,
                        ),
                    )
                }
            } else {
                // The task stays single; fragment.startDate is passed as it is, without truncation
                // to the start of the day.
                try {
                    fragment.repositoryLazy.value.updateSingleTask(
                        fragment.seriesId, title, isRepeatAll, isRepeatPeriod, fragment.startDate,
                    )
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Toast.makeText(fragment.requireContext(), e.message, Toast.LENGTH_SHORT).show()
                    return
                }
                finish()
            }
        } else {
            // Nothing was changed, so just close the dialog
            fragment.dismiss()
        }
    }

    private fun finish() {
        try {
            fragment.onComplete?.invoke()
            fragment.dismiss()
        } catch (e: Exception) {
            Toast.makeText(fragment.requireContext(), e.message, Toast.LENGTH_SHORT).show()
        }
    }
}
