/*
 * Seeds the repository's default reminders first, so the following load of both layouts sees them.
 */
package com.landevia.todo.dialog

import android.view.View
import android.widget.LinearLayout

internal class InitReminderLayouts(
val dialog: BlacklistLimitDialog,
val presetLayout: LinearLayout,
val customLayout: LinearLayout,
val view: View
)
{
suspend fun run() {
            dialog.repository.initDefaults()
            dialog.loadReminders(presetLayout, customLayout)
        }
}
