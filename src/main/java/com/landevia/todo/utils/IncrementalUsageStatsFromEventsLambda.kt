/*
 * Computes per-package usage totals from the caller-supplied startTime up to the moment of the
 * call, with the counting done by AppLoader.computeUsageStats. It first reads the saved
 * "last_foreground_apps" JSON array from the "app_usage_stats_prefs" preferences and takes its
 * first entry as the app assumed to be in the foreground at startTime, unless that entry looks
 * like a launcher or recents screen. After computing, it hands the returned foreground list to
 * AppLoader.saveForegroundApps.
 */
package com.landevia.todo.utils

import android.app.usage.UsageStatsManager
import android.content.Context
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray

/**
 * 增量使用时间计算工具
 */
class IncrementalUsageStatsFromEventsLambda(
    private val context: Context,
    private val startTime: Long // 必须提供开始时间
) {
    /**
     * The result is the map from computeUsageStats, returned unchanged; endTime is read on each
     * call, so every call covers startTime to now.
     */
    suspend operator fun invoke(scope: CoroutineScope): Map<String, Long> {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val endTime = System.currentTimeMillis()
        
        val startDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(startTime))
        val endDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(endTime))
        
        // 获取上一次记录的前台应用
        val lastForegroundAppsJson = context.getSharedPreferences("app_usage_stats_prefs", Context.MODE_PRIVATE)
            .getString("last_foreground_apps", null)
        // A missing entry gives an empty set, and a string that fails to parse is logged and also
        // treated as empty, so the run goes on with no previous app instead of failing.
        val lastForegroundApps: Set<String> = if (lastForegroundAppsJson == null) {
            emptySet()
        } else {
            try {
                val array = JSONArray(lastForegroundAppsJson)
                (0 until array.length()).map { array.getString(it) }.toSet()
            } catch (e: Exception) {
                Log.e("AppLoader", "[getLastForegroundApps] 解析失败: ${e.message}", e)
                emptySet()
            }
        }
        
        // 取记录中的第一个前台应用
        val previousForegroundApp = lastForegroundApps.firstOrNull()
        // Two filters apply: any name containing "launcher" or "recents" is dropped at once, and
        // other names are checked against the list below, e.g. "com.miui.home" passes the
        // substring test but matches the list, so filtered becomes null.
        val filtered = if (previousForegroundApp != null && 
            !previousForegroundApp.contains("launcher") && 
            !previousForegroundApp.contains("recents")) {
                // 桌面和最近任务相关的包名，匹配时不作为上一次前台应用
                val excludePackages = listOf(
                    "com.android.launcher",
                    "com.android.launcher2",
                    "com.android.launcher3",
                    "com.google.android.launcher",
                    "com.miui.home",
                    "com.huawei.android.launcher",
                    "com.oppo.launcher",
                    "com.vivo.launcher",
                    "com.samsung.android.launcher",
                    "com.oneplus.launcher",
                    "com.meizu.flyme.launcher",
                    "com.coloros.launcher",
                    "com.realme.launcher",
                    "com.coloros.recents",
                    "com.oppo.recents",
                    "com.android.systemui.recents",
                    "com.miui.recents",
                    "com.samsung.android.app.recents"
                )
         // Matching uses contains, so a package whose name merely includes a listed entry is
         // excluded as well.
         if (excludePackages.any { previousForegroundApp.contains(it) }) {
            null
        }else
            previousForegroundApp
        } else {
            null
        }

        // 使用公共函数计算统计信息
        val (resultFilteredMap, lastForegroundAppsList) = AppLoader.computeUsageStats(usageStatsManager, startTime, endTime,previousForegroundApp = filtered)
        val resultMap = resultFilteredMap
        // 保存前台应用记录
        AppLoader.saveForegroundApps(context, lastForegroundAppsList)
        
        return resultMap
    }

}
