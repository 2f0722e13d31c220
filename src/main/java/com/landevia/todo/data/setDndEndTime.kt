/*
 * Persists the do-not-disturb end time that readDndEndTime reads back.
 */
package com.landevia.todo.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import app.settings.notificationSettingsDataStore

/** 방해 금지 시간 종료(HH:mm)를 저장합니다. */
suspend fun setDndEndTime(context: Context, endTime: String) {
    // The string is stored as given. After this write, readDndEndTime returns it instead of
    // "07:00".
    context.notificationSettingsDataStore.edit { settings ->
        settings[NotificationSettings.dndEndTimeKey] = endTime
    }
}
