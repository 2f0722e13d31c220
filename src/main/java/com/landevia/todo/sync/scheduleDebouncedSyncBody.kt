/*
 * Waits, then runs one notifying triggerSync, logging failures instead of throwing them.
 */
package com.landevia.todo.sync

import android.util.Log
import com.landevia.todo.sync.SyncManager.triggerSync

import kotlinx.coroutines.delay

/**
     * 调度防抖同步：延迟 2 秒后执行同步
     */
internal suspend fun scheduleDebouncedSyncBody() {
        // The wait only postpones this call; nothing here cancels earlier pending syncs.
        delay(2000L)
        try {
            triggerSync(showNotification = true)
        } catch (e: Exception) {
            Log.e("SyncManager", "scheduleDebouncedSync failed", e)
        }
    }
