/*
 * Runs triggerSync with its default arguments and logs ordinary failures.
 */
package com.landevia.todo.sync

import android.util.Log
import com.landevia.todo.sync.SyncManager.triggerSync

import java.util.concurrent.CancellationException

/**
     * 异步触发同步
     * 协程取消时静默结束，不记录日志
     */
internal suspend fun triggerSyncAsyncBody() {
        try {
            // CancellationException is caught before Exception, so a cancelled sync ends quietly
            // here and is not rethrown.
            triggerSync()
        } catch (e: CancellationException) {
            // 取消时静默结束
        } catch (e: Exception) {
            Log.e("SyncManager", "triggerSyncAsync failed", e)
        }
    }
