package com.landevia.todo.sync

import android.content.Context
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.sync.SyncManager.appContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.ranges.coerceAtLeast

/**
 * 检查是否有待同步的数据
 * - 有未同步的核心业务变更（习惯/活动/锁定）-> true
 * - 打卡纪录在同步窗口内有新增，或有未上传的记录 -> true
 * - 有未同步的本地事件或待删除记录 -> true
 */
suspend fun hasPendingSync(): Boolean = withContext(Dispatchers.IO) {
    val ctx = appContext ?: return@withContext false

    val authManager = AuthManager.getInstance(ctx)
    if (!authManager.isLoggedIn()) return@withContext false

    val db = AppDatabase.getInstance(ctx)
    val lockdownDao = db.lockdownRecordDao()

    // 获取上次同步时间
    val prefs = appContext?.getSharedPreferences("landevia_sync", Context.MODE_PRIVATE)
    // A missing preferences object or key yields 0, which the window below treats as never synced.
    val lastSyncAt = prefs?.getLong("last_sync_at", 0L) ?: 0L

    val now = System.currentTimeMillis()
    val thirtyDaysAgo = now - 30L * 24 * 60 * 60 * 1000

    // 同步窗口从上次同步时间前10秒开始；从未同步过则为0
    val extendedThirtyDaysAgo = if (lastSyncAt > 0) {
        (lastSyncAt - 10000).coerceAtLeast(0)
    } else {
        // Any stored value of 0 or below lands here; 5 000 takes the other branch and is floored
        // to 0, while 50 000 gives 40 000.
        0L
    }

    // 主要：查询核心业务数据是否有待同步变更
    if (db.habitDao().countPendingSync() > 0) return@withContext true
    if (db.todoSeriesDao().countPendingSync() > 0) return@withContext true
    if (db.todoInstanceDao().countPendingSync() > 0) return@withContext true
    if (lockdownDao.countUnsyncedSince(thirtyDaysAgo) > 0) return@withContext true

    // 检查打卡纪录（使用扩展的同步窗口）
    val habitCheckInDao = db.habitCheckInDao()
    if (habitCheckInDao.countPendingSince(extendedThirtyDaysAgo, thirtyDaysAgo) > 0) return@withContext true

    // 检查本地事件待同步状态
    val localEventDao = db.localEventDao()
    if (localEventDao.countPendingSyncStatus(0) > 0) return@withContext true

    // 检查待删除记录
    val pendingDeletionDao = db.pendingDeletionDao()
    if (pendingDeletionDao.countPendingDeletions() > 0) return@withContext true

    // Reached only when all seven counts are zero.
    false
}
