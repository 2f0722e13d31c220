/*
 * Computes per-package usage from the start of today, as given by DateUtils.todayStartMillis, up
 * to now through AppLoader.computeUsageStats. No previous foreground app is passed, so the
 * computation starts without one. The returned foreground list is then stored with
 * AppLoader.saveForegroundApps.
 */
package com.landevia.todo.utils

import android.app.usage.UsageStatsManager
import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import app.lockdown.DateUtils

/**
 * 今日使用时间计算工具
 * 用于计算当天（从今日起始时间到当前时间）的应用使用统计
 */
class TodayUsageStatsFromEventsLambda(
    private val context: Context,
) {
    suspend operator fun invoke(scope: CoroutineScope): Map<String, Long> {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val utcStart = DateUtils.todayStartMillis()
        val endTime = System.currentTimeMillis()
        
        val startDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(java.util.Date(utcStart))
        val endDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(java.util.Date(endTime))
        
        // 使用公共函数计算统计信息，不传入上一次前台应用
        val (resultMap, foregroundApps) = AppLoader.computeUsageStats(usageStatsManager, utcStart, endTime, null)
        // The foreground list is saved even though this computation started without a previous
        // app.
        AppLoader.saveForegroundApps(context, foregroundApps)
        // The map is returned as computeUsageStats produced it, with no filtering here.
        return resultMap
    }
}
