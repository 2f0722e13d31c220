/*
 * Persists the habit window reminder toggle in the notification settings DataStore.
 */
package com.landevia.todo.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import app.settings.notificationSettingsDataStore

/** 습관 시간대 리마인더 활성화 설정을 저장합니다. */
suspend fun setHabitWindowReminderEnabled(context: Context, enabled: Boolean) {
    // Storing false matters, because readHabitWindowReminderEnabled returns true only while this
    // key is absent.
    context.notificationSettingsDataStore.edit { settings ->
        settings[NotificationSettings.habitWindowReminderEnabledKey] = enabled
    }
}
