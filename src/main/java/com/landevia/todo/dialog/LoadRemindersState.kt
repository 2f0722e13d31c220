/*
 * Plain holder of mutable fields for a reminder load; every field starts as null except label,
 * which starts at 0.
 */
package com.landevia.todo.dialog

import android.widget.LinearLayout
import com.landevia.todo.model.BlacklistReminderEntity

internal class LoadRemindersState(
val dialog: BlacklistLimitDialog
)
{
var dialogRef: BlacklistLimitDialog? = null
var presetLayout: LinearLayout? = null
var customLayout: LinearLayout? = null
var reminders: ArrayList<BlacklistReminderEntity>? = null
var result: Any? = null
var label: Int = 0
}
