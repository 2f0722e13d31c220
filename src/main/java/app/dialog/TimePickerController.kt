/*
 * Sets up the hour and minute wheels of a time picker binding once, when the controller is built.
 * Each wheel starts at 0, stops at 23 or 59, and shows two digits, so 7 appears as "07".
 */
package app.dialog

import com.landevia.todo.databinding.ViewTimePickerBinding

/** Hour (0..23) and minute (0..59) wheels of view_time_picker, shown zero-padded. */
class TimePickerController(pickerBinding: ViewTimePickerBinding) {
    val hourPicker = pickerBinding.npHour
    val minutePicker = pickerBinding.npMinute

    init {
        listOf(hourPicker to 23, minutePicker to 59).forEach { (picker, max) ->
            picker.minValue = 0
            picker.maxValue = max
            picker.setFormatter { "%02d".format(it) }
        }
    }
}
