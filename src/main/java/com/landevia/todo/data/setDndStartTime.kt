/*
 * Persists the do-not-disturb start time that readDndStartTime reads back.
 */
package com.landevia.todo.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import app.settings.notificationSettingsDataStore

/** 방해 금지 시간 시작(HH:mm)을 저장합니다. */
suspend fun setDndStartTime(context: Context, startTime: String) {
    // The string is stored as given. After this write, readDndStartTime returns it instead of
    // "22:00".
    context.notificationSettingsDataStore.edit { settings ->
        settings[NotificationSettings.dndStartTimeKey] = startTime
    }
}
