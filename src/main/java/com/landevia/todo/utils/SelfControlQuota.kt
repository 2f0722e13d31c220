/*
 * Adds up one day's recorded app usage in milliseconds, leaving out this app's own package and
 * every package the restriction table lists with list type 0; both database reads run on the IO
 * dispatcher.
 */
package com.landevia.todo.utils

import android.content.Context
import com.landevia.todo.database.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SelfControlQuota {

    /**
     * 指定日期非白名单应用的累计使用时长（ms）
     *
     *  - 排除自身包名
     *  - 排除白名单 listType=0 应用包名
     *  - 累加该日应用使用统计表中除上两者外的所有包名
     */
    internal suspend fun todayNonWhitelistUsageMs(
        context: Context,
        today: String
    ): Long = withContext(Dispatchers.IO) {
        val selfPackage = context.packageName
        // The whitelist is read once into a set, so each usage row costs a single lookup.
        val whitelistSet = whitelistPackageSet(context)

        // A date with no rows, or only excluded ones, yields 0.
        var totalMs = 0L
        val stats = AppDatabase.getInstance(context.applicationContext).appUsageStatsDao().getUsageStatsByDate(today)
        for (entity in stats) {
            if (entity.packageName == selfPackage) continue
            if (whitelistSet.contains(entity.packageName)) continue
            totalMs += entity.usageTimeMs
        }
        totalMs
    }

    /**
     * 白名单（listType = 0）应用的包名集合
     */
    suspend fun whitelistPackageSet(context: Context): Set<String> = withContext(Dispatchers.IO) {
        AppDatabase.getInstance(context).appRestrictionDao()
            .getByListType(0)
            .map { it.packageName }
            .toSet()
    }
}
