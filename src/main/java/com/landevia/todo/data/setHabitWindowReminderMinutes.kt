/*
 * Persists the habit window reminder minute count in the notification settings DataStore.
 */
package com.landevia.todo.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import app.settings.notificationSettingsDataStore

/** 습관 시간대 리마인더 분 단위 값을 저장합니다. */
suspend fun setHabitWindowReminderMinutes(context: Context, minutes: Int) {
    // Any Int is stored as given, including zero. readHabitWindowReminderMinutes falls back to 30
    // only when the key is missing.
    context.notificationSettingsDataStore.edit { settings ->
        settings[NotificationSettings.habitWindowReminderMinutesKey] = minutes
    }
}
