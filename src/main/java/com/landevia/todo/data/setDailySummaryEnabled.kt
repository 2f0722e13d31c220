/*
 * Persists the daily summary toggle in the notification settings DataStore.
 */
package com.landevia.todo.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import app.settings.notificationSettingsDataStore

/** 하루 요약 알림 활성화 설정을 저장합니다. */
suspend fun setDailySummaryEnabled(context: Context, enabled: Boolean) {
    // edit applies the change as one atomic transaction and suspends until it is written, so a
    // later readDailySummaryEnabled returns it instead of false.
    context.notificationSettingsDataStore.edit { settings ->
        settings[NotificationSettings.dailySummaryEnabledKey] = enabled
    }
}
