/*
 * Saves a user-created (non-preset) reminder for one time value through the dialog's repository,
 * rejecting a time that is already stored, then rebuilds both reminder layouts.
 */
package com.landevia.todo.dialog

import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.landevia.todo.model.BlacklistReminderEntity

internal class AddCustomReminder(
val dialog: BlacklistLimitDialog,
val time: Int,
val presetLayout: LinearLayout,
val customLayout: LinearLayout,
val view: View
)
{
suspend fun run() {
                        val exists = dialog.repository.findByTime(time)
                        // An existing reminder for the same time stops the insert: a short toast
                        // is shown and nothing is written or reloaded.
                        if (exists != null) {
                            Toast.makeText(dialog.requireContext(), "该倒计时已存在", Toast.LENGTH_SHORT).show()
                            return
                        }
                        val entity = BlacklistReminderEntity(time, isPreset = false)
                        dialog.repository.insert(entity)
                        dialog.loadReminders(presetLayout, customLayout)
                    }
}
