/*
 * Waits half a second, then retries a notifying triggerSync once, logging any Exception so it does
 * not propagate to the caller.
 */
package com.landevia.todo.sync

import android.util.Log
import com.landevia.todo.sync.SyncManager.triggerSync

import kotlinx.coroutines.delay

internal suspend fun retrySyncAfter500ms() {
                    delay(500)
                    try {
                        triggerSync(showNotification = true)
                    } catch (e: Exception) {
                        Log.e("SyncManager", "triggerSync: 重试同步异常", e)
                    }
                }
