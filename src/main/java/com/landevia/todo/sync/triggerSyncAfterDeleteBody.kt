/*
 * Runs one notifying triggerSync at once and logs any Exception, so the caller's coroutine
 * continues normally.
 */
package com.landevia.todo.sync

import android.util.Log
import com.landevia.todo.sync.SyncManager.triggerSync

/**
     * 删除后优先同步，跳过防抖延迟
     */
internal suspend fun triggerSyncAfterDeleteBody() {
        try {
            triggerSync(showNotification = true)
        } catch (e: Exception) {
            Log.e("SyncManager", "triggerSyncAfterDelete failed", e)
        }
    }
