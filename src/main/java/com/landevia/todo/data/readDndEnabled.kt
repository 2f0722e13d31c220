package com.landevia.todo.data

import android.content.Context
import app.settings.notificationSettingsDataStore
import kotlinx.coroutines.flow.first

/**
 * 현재 방해 금지 시간 설정값을 반환합니다.
 * 값이 없으면 기본값 false를 반환합니다.
 */
suspend fun readDndEnabled(context: Context): Boolean =
        context.notificationSettingsDataStore.data.first()[NotificationSettings.dndEnabledKey]
                ?: false
