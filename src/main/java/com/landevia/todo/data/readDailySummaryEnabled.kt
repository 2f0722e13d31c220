package com.landevia.todo.data

import android.content.Context
import app.settings.notificationSettingsDataStore
import kotlinx.coroutines.flow.first

/**
 * 현재 하루 요약 알림 설정값을 반환합니다.
 * 값이 없으면 기본값 false를 반환합니다.
 */
suspend fun readDailySummaryEnabled(context: Context): Boolean =
        context.notificationSettingsDataStore.data
                .first()[NotificationSettings.dailySummaryEnabledKey]
                ?: false
