package com.landevia.todo.data

import android.content.Context
import app.settings.notificationSettingsDataStore
import kotlinx.coroutines.flow.first

/**
 * 현재 습관 시간대 리마인더 설정값을 반환합니다.
 * 값이 없으면 기본값 true를 반환합니다.
 */
suspend fun readHabitWindowReminderEnabled(context: Context): Boolean =
        context.notificationSettingsDataStore.data
                .first()[NotificationSettings.habitWindowReminderEnabledKey]
                ?: true
