/*
 * Deletes one reminder from the repository, then refills the preset and custom layouts from the
 * dialog's current view.
 */
package com.landevia.todo.dialog

import android.widget.LinearLayout
import com.landevia.todo.R
import com.landevia.todo.model.BlacklistReminderEntity

internal class DeleteReminderAndReload(
val dialog: BlacklistLimitDialog,
val entity: BlacklistReminderEntity
)
{
suspend fun run() {
            dialog.repository.delete(entity)
            // 重新加载
            val view = dialog.requireView()
            val llPreset = view.findViewById<LinearLayout>(R.id.ll_preset_reminders)
            val llCustom = view.findViewById<LinearLayout>(R.id.ll_custom_reminders)
            dialog.loadReminders(llPreset, llCustom)
        }
}
