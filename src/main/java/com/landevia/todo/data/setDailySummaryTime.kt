/*
 * Persists the daily summary time string in the notification settings DataStore.
 */
package com.landevia.todo.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import app.settings.notificationSettingsDataStore

/** 하루 요약 알림 시간(HH:mm)을 저장합니다. */
suspend fun setDailySummaryTime(context: Context, time: String) {
    // The string is stored unchanged, so callers must pass it already in the expected format. edit
    // suspends until the write completes.
    context.notificationSettingsDataStore.edit { settings ->
        settings[NotificationSettings.dailySummaryTimeKey] = time
    }
}
