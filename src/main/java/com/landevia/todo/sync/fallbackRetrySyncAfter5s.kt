/*
 * Waits five seconds, then runs one more notifying triggerSync, logging any Exception instead of
 * letting it reach the caller.
 */
package com.landevia.todo.sync

import android.util.Log
import com.landevia.todo.sync.SyncManager.triggerSync

internal suspend fun fallbackRetrySyncAfter5s() {
                kotlinx.coroutines.delay(5000)
                try {
                    triggerSync(showNotification = true)
                } catch (e: Exception) {
                    Log.e("SyncManager", "triggerSync: 成功后兜底重试异常", e)
                }
            }
