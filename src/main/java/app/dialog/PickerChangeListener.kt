/*
 * Whenever any of the three date pickers changes, recomputes the day range and then re-applies the
 * controller's min/max bounds.
 */
package app.dialog

import android.widget.NumberPicker

class PickerChangeListener(private val controller: DatePickerController) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        controller.updateDays(controller.dayPicker.value)
        controller.clampToBounds()
    }
}
