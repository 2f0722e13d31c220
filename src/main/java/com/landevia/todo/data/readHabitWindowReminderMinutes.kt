package com.landevia.todo.data

import android.content.Context
import app.settings.notificationSettingsDataStore
import kotlinx.coroutines.flow.first

/**
 * 현재 습관 시간대 리마인더 분 단위 값을 반환합니다.
 * 값이 없으면 기본값 30을 반환합니다.
 */
suspend fun readHabitWindowReminderMinutes(context: Context): Int =
        context.notificationSettingsDataStore.data
                .first()[NotificationSettings.habitWindowReminderMinutesKey]
                ?: 30
