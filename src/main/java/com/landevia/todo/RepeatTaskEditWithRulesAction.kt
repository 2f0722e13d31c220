/*
 * Callback form of a rule edit for a repeating series. Given an EffectScope, it launches
 * RepeatTaskEditWithRulesCoroutine in the fragment's lifecycleScope with the values captured at
 * construction. SaveTaskCoroutine builds it with isChecked set to "start date changed", isSameDay
 * to "old start in the past", originalTime to the new start and newTime to the old start.
 */
package com.landevia.todo

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class RepeatTaskEditWithRulesAction(
    private val fragment: AddTodoDialogFragment,
    private val isChecked: Boolean,
    private val isSameDay: Boolean,
    private val originalTime: Long,
    private val newTime: Long,
    private val title: String,
    private val isRepeatAll: Boolean,
    private val isRepeatPeriod: Boolean,
    private val days: List<Int>,
) : (AddTodoDialogFragment.EffectScope) -> Unit {
    override fun invoke(scope: AddTodoDialogFragment.EffectScope) {
        fragment.lifecycleScope.launch {
            RepeatTaskEditWithRulesCoroutine(
                scope = scope,
                isChecked = isChecked,
                isSameDay = isSameDay,
                originalTime = originalTime,
                newTime = newTime,
                fragment = fragment,
                title = title,
                isRepeatAll = isRepeatAll,
                isRepeatPeriod = isRepeatPeriod,
                days = days,
            )()
        }
    }
}
