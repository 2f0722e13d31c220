/*
 * Tracks checked statistics types in the dialog's selectedTypes, capped at four; returning false
 * rejects the check.
 */
package com.landevia.todo.dialog

import com.landevia.todo.model.StatisticsType

class TypeSelectionListener(
    private val dialog: StatisticsEditDialog
) : (StatisticsType, Boolean) -> Boolean {
    override fun invoke(type: StatisticsType, checked: Boolean): Boolean {
        // 检查是否超过限制
        if (checked && dialog.selectedTypes.size >= 4) {
            // Unchecking is always accepted, and only a fifth check is refused.
            return false
        }

        if (checked) {
            dialog.selectedTypes.add(type)
        } else {
            dialog.selectedTypes.remove(type)
        }
        return true
    }
}
