/*
 * Reads the stored do-not-disturb end time once and falls back to a fixed default.
 */
package com.landevia.todo.data

import android.content.Context
import app.settings.notificationSettingsDataStore
import kotlinx.coroutines.flow.first

/**
 * Takes the current DataStore snapshot with first(). "07:00" applies only while the key has never
 * been written.
 */
suspend fun readDndEndTime(context: Context): String =
        context.notificationSettingsDataStore.data
                .first()[NotificationSettings.dndEndTimeKey]
                ?: "07:00"
