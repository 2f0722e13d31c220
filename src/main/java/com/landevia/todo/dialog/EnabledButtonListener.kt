/*
 * Enables the confirm button only when exactly four statistics types are selected.
 */
package com.landevia.todo.dialog

class EnabledButtonListener(
    private val dialog: StatisticsEditDialog
) : (Int) -> Unit {
    override fun invoke(count: Int) {
        dialog.binding!!.btnConfirm.isEnabled = (count == 4)
    }
}
