/*
 * Stores fresh usage stats before recomputing the entertainment limit and reloading the app list.
 */
package com.landevia.todo

import com.landevia.todo.utils.AppLoader

/**
 * 更新使用记录后刷新娱乐限额，并重新加载应用列表。
 */
private suspend fun LockActivity.refreshForegroundState() {
    AppLoader.updateUsageStatsToDatabase(this)
    updateEntertainmentLimit()
    loadAppList()
}
