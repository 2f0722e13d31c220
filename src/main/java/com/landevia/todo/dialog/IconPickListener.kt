/*
 * Passes a picked icon id to the picker dialog, then dismisses it.
 */
package com.landevia.todo.dialog

class IconPickListener(
    private val dialog: IconPickerDialog
) : (String) -> Unit {
    override fun invoke(selectedIconId: String) {
        dialog.onIconSelected(selectedIconId)
        dialog.dismiss()
    }
}
