/*
 * Updates the usage database, then the entertainment limit, then the app list.
 */
package com.landevia.todo

import com.landevia.todo.utils.AppLoader

suspend fun LockActivity.startPeriodicUpdateRunImpl() {

    // 更新使用时长到数据库
    AppLoader.updateUsageStatsToDatabase(this)
    updateEntertainmentLimitImpl()

    loadAppList()
}
