/*
 * Stores a reminder's new enabled flag by its time, then mirrors that change in the dialog's
 * in-memory reminders list.
 */
package com.landevia.todo.dialog

import com.landevia.todo.model.BlacklistReminderEntity

internal class ToggleReminderEnabled(
val dialog: BlacklistLimitDialog,
val entity: BlacklistReminderEntity,
val enabled: Boolean
)
{
suspend fun run() {
            dialog.repository.updateEnabled(entity.time, enabled)
            // 更新列表
            val index = dialog.reminders.indexOfFirst { it.time == entity.time }
            // Index -1 means no match, so the list is left unchanged; only the first match is
            // replaced.
            if (index >= 0) {
                dialog.reminders[index] = dialog.reminders[index].copy(enabled = enabled)
            }
        }
}
