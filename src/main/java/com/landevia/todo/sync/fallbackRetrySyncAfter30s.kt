/*
 * Waits thirty seconds, then runs one notifying triggerSync, logging any Exception instead of
 * rethrowing it.
 */
package com.landevia.todo.sync

import android.util.Log
import com.landevia.todo.sync.SyncManager.triggerSync

internal suspend fun fallbackRetrySyncAfter30s() {
                    // The wait is outside the try, so cancellation during it skips the sync.
                    kotlinx.coroutines.delay(30_000)
                    try {
                        triggerSync(showNotification = true)
                    } catch (e: Exception) {
                        Log.e("SyncManager", "triggerSync: 失败后重试异常", e)
                    }
                }
