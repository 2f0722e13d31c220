package com.landevia.todo

import com.landevia.todo.utils.AppLoader

/**
 * 执行 resume 时的统一刷新逻辑。
 *
 * 执行顺序：
 * 1. 刷新使用时长 + 重算娱乐限制（AppLoader.updateUsageStatsToDatabase）
 * 2. loadAppList() — 重新加载应用列表
 */
suspend fun LockActivity.resumeRefresh() {
    // 1. 刷新使用时长 + 重算娱乐限制
    AppLoader.updateUsageStatsToDatabase(this)
    // This runs after usage stats are saved, so the limit is computed from fresh totals before the
    // app list reloads.
    updateEntertainmentLimitImpl()

    // 2. 重新加载 appList
    loadAppList()

}
