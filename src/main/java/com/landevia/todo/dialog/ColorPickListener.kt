/*
 * Passes a picked colour hex string to the picker dialog, then dismisses it.
 */
package com.landevia.todo.dialog

class ColorPickListener(
    private val dialog: ColorPickerDialog
) : (String) -> Unit {
    override fun invoke(colorHex: String) {
        dialog.onColorSelected(colorHex)
        dialog.dismiss()
    }
}
