/*
 * Wraps a repeat-to-single conversion as a callback that takes an EffectScope. Each call launches
 * RepeatTaskEditSaveCoroutine in the fragment's lifecycleScope with `now` as the original time, so
 * the work is cancelled together with that lifecycle.
 */
package com.landevia.todo

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class RepeatTaskEditScopeAction(
    private val fragment: AddTodoDialogFragment,
    private val now: Long,
    private val title: String,
    private val isRepeatAll: Boolean,
    private val isRepeatPeriod: Boolean,
) : (AddTodoDialogFragment.EffectScope) -> Unit {
    override fun invoke(scope: AddTodoDialogFragment.EffectScope) {
        fragment.lifecycleScope.launch {
            RepeatTaskEditSaveCoroutine(
                scope = scope,
                fragment = fragment,
                originalTime = now,
                title = title,
                isRepeatAll = isRepeatAll,
                isRepeatPeriod = isRepeatPeriod,
            )()
        }
    }
}
