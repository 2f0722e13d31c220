/*
 * Reads the stored do-not-disturb start time once and falls back to a fixed default.
 */
package com.landevia.todo.data

import android.content.Context
import app.settings.notificationSettingsDataStore
import kotlinx.coroutines.flow.first

/**
 * Any stored string is returned unchanged. "22:00" is used only when the key is absent.
 */
suspend fun readDndStartTime(context: Context): String =
        context.notificationSettingsDataStore.data
                .first()[NotificationSettings.dndStartTimeKey]
                ?: "22:00"
