/*
 * Persists the do-not-disturb toggle in the notification settings DataStore.
 */
package com.landevia.todo.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import app.settings.notificationSettingsDataStore

/** 방해 금지 시간 활성화 설정을 저장합니다. */
suspend fun setDndEnabled(context: Context, enabled: Boolean) {
    // Writes the key that readDndEnabled reads. Once it is set, that function's false default no
    // longer applies.
    context.notificationSettingsDataStore.edit { settings ->
        settings[NotificationSettings.dndEnabledKey] = enabled
    }
}
