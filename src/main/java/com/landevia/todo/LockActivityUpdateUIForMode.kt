/*
 * Writes usage stats to the database, then refreshes the entertainment limit display.
 */
package com.landevia.todo

import com.landevia.todo.utils.AppLoader

// 根据当前模式更新UI
suspend fun LockActivity.updateUIForModeImpl() {

    // 更新使用时长到数据库
    AppLoader.updateUsageStatsToDatabase(this)
    updateEntertainmentLimitImpl()
}
