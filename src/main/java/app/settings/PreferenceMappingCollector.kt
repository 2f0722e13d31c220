/*
 * Maps each Preferences snapshot from an upstream flow to one setting value and emits it to the
 * downstream collector, so every upstream emission yields exactly one downstream emission. The
 * caseIndex fixed at construction picks which key is read. The keys cover notification times,
 * toggles and reminder minutes, theme choices and an install salt. A missing key yields a fixed
 * default, except the salt, which is emitted as null.
 */
package app.settings

import androidx.datastore.preferences.core.Preferences
import com.landevia.todo.data.NotificationPreferenceKeys
import com.landevia.todo.data.ThemePreferenceKeys
import com.landevia.todo.utils.ClientIdPreferenceKeys
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reads one setting from each preferences snapshot, chosen by [caseIndex],
 * falls back to its default and emits it downstream.
 */
class PreferenceMappingCollector(
    private val downstream: FlowCollector<Any?>,
    private val caseIndex: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The unchecked cast throws ClassCastException if upstream emits anything other than
        // Preferences.
        val prefs = value as Preferences
        // Any caseIndex outside 0..8, including negative values, falls to the install-salt branch.
        when (caseIndex) {
            0 -> downstream.emit(prefs[NotificationPreferenceKeys.DAILY_SUMMARY_TIME] ?: "08:00")
            1 -> downstream.emit(prefs[NotificationPreferenceKeys.DND_END_TIME] ?: "07:00")
            2 -> downstream.emit(prefs[NotificationPreferenceKeys.DND_START_TIME] ?: "22:00")
            3 -> downstream.emit(prefs[NotificationPreferenceKeys.HABIT_WINDOW_REMINDER_MINUTES] ?: 30)
            4 -> downstream.emit(prefs[NotificationPreferenceKeys.DAILY_SUMMARY_ENABLED] ?: false)
            5 -> downstream.emit(prefs[NotificationPreferenceKeys.DND_ENABLED] ?: false)
            6 -> downstream.emit(prefs[NotificationPreferenceKeys.HABIT_WINDOW_REMINDER_ENABLED] ?: true)
            7 -> downstream.emit(prefs[ThemePreferenceKeys.ACCENT_PALETTE_ID] ?: "jade")
            8 -> downstream.emit(prefs[ThemePreferenceKeys.THEME_MODE] ?: "follow_system")
            else -> downstream.emit(prefs[ClientIdPreferenceKeys.INSTALL_SALT])
        }
    }
}
