package app.ui

/**
 * Time picker listener that passes the chosen time as "HH:mm" to [callback].
 */
class TimeSetListenerAdapter(
    val callback: (String) -> Unit,
) : android.app.TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: android.widget.TimePicker, hourOfDay: Int, minute: Int) {
        // Zero-padded 24-hour format; 9 and 5 give "09:05".
        val timeStr = String.format("%02d:%02d", hourOfDay, minute)
        callback(timeStr)
    }
}
