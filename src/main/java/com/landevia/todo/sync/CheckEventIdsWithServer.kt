/*
 * Compares recently recorded local event ids with the ids the server reports. When the server
 * lacks some of them, it resets their local sync status and starts a sync. It runs on the IO
 * dispatcher and shares the throttle timestamp, application context and sync trigger held in
 * SyncManager. It returns early when throttled, without a context, when logged out, when there are
 * no recent ids, or on a failed or empty reply.
 */
package com.landevia.todo.sync

import android.util.Log
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.sync.SyncManager.appContext
import com.landevia.todo.sync.SyncManager.lastSyncTime
import com.landevia.todo.sync.SyncManager.triggerSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 检查待同步的eventId是否已在服务端存在
 */
suspend fun checkEventIdsWithServer() = withContext(Dispatchers.IO) {
    // 至少间隔3000ms
    val now = System.currentTimeMillis()
    if (now - lastSyncTime.get() < 3000) return@withContext
    // The time is stored before any other check, so a call that returns early still throttles the
    // next one: a call at 10 000 ms makes one at 12 500 ms return at once.
    lastSyncTime.set(now)

    val ctx = appContext ?: return@withContext

    try {
        val authManager = AuthManager.getInstance(ctx)
        if (!authManager.isLoggedIn()) return@withContext

        val db = AppDatabase.getInstance(ctx)
        val localEventDao = db.localEventDao()

        // 获取最近7天的记录
        val sevenDaysAgo = now - 7L * 24 * 60 * 60 * 1000
        val recentEvents = localEventDao.findIdsToSync(0, 1, sevenDaysAgo)

        if (recentEvents.isEmpty()) return@withContext

        // 查询服务端已有的eventId
        val serverResponse = RetrofitClient.syncApi.getRecentEventIds(100)
        if (!serverResponse.isSuccess || serverResponse.data == null) return@withContext

        // A missing id list counts as empty, so every recent local id is then treated as pending.
        val serverEventIds = serverResponse.data.eventIds?.toSet() ?: emptySet()

        // 如果有本地未同步且服务端没有的，触发同步
        val pendingEvents = recentEvents.filter { it !in serverEventIds }
        if (pendingEvents.isNotEmpty()) {
            // Events marked synced that the server lacks go up again.
            localEventDao.setSyncStatus(pendingEvents, 0)
            triggerSync()
        }
    } catch (e: Exception) {
        // Every Exception is logged and swallowed here, so callers get Unit whether the check
        // worked or not.
        Log.e("SyncManager", "checkEventIdsWithServer failed", e)
    }
}
