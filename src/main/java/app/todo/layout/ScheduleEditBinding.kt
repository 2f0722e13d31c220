package app.todo.layout

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

/** Views of dialog_schedule_edit, looked up by TodoFragment2. */
class ScheduleEditBinding(
    val root: LinearLayout,
    val btnConfirm: View, val btnExit: View,
    val btnFri: TextView, val btnMon: TextView, val btnSat: TextView, val btnSun: TextView,
    val btnThu: TextView, val btnTue: TextView, val btnWed: TextView,
    val rbEntertainment: RadioButton, val rbStudy: RadioButton,
    val conflictHint: TextView, val endTime: TextView, val startTime: TextView, val title: TextView
)
