/*
 * Loads two things. The first is the launchable apps the lock screen offers, filtered by focus
 * mode and the entertainment quota. The second is per-app foreground time from usage events,
 * stored as daily rows. computeUsageStats pairs each resume with the next pause or stop.
 * updateUsageStatsToDatabase runs under a mutex and keeps the last run's time in preferences. With
 * it, each run either rebuilds today or adds only what came since. refreshHistoricalDayIfNeeded
 * fills a past day once.
 */
package com.landevia.todo.utils

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import app.launcher.AppInfo
import app.lockdown.AppFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.lockdown.DateUtils
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.AppUsageStatsEntity
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray

/** Reads app usage from Android's usage events into the app_usage_stats table. */
object AppLoader {
    private const val PREFS = "app_usage_stats_prefs"
    private const val DAY_MS = 24L * 60 * 60 * 1000

    /**
     * The lock's app drawer: launchable apps (not this app, not system-blocked ones); in mode 1 only
     * the whitelist and the call apps, in mode 2 blacklisted apps are marked locked once the quota is used
     * (with forceEnable, mode 2 lists only the blacklisted apps).
     */
    suspend fun loadApps(
        context: Context, focusMode: Int, forceEnable: Boolean,
        onApplyWhitelist: (Set<String>) -> Unit, onLoaded: (List<AppInfo>) -> Unit
    ) {
        val whitelist = com.landevia.todo.loadWhitelist(context)
        val blocked = if (focusMode == 2) com.landevia.todo.loadBlacklist(context) else emptySet()
        // Blacklisted apps are marked locked only once the remaining entertainment time is zero or
        // less; before that, none is locked.
        val blacklist = if (EntertainmentLimitManager.getRemainingMs(context) <= 0L) blocked else emptySet()
        val apps = withContext(Dispatchers.IO) {
            val pm = context.packageManager
            pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
                .map { it.activityInfo.packageName to it }.distinctBy { it.first }
                .filter { (pkg, _) -> pkg != context.packageName && AppFilter.isAllowed(pkg) &&
                    (focusMode != 1 || pkg in whitelist || pkg in AppFilter.DEFAULT_PACKAGES) &&
                    (focusMode != 2 || !forceEnable || pkg in blocked) }
                .map { (pkg, ri) -> AppInfo(pkg, ri.loadLabel(pm).toString(), ri.loadIcon(pm), locked = pkg in blacklist) }
                .sortedBy { it.label }
        }
        // Both callbacks run after the IO work, back on the caller's dispatcher.
        onApplyWhitelist(whitelist)
        onLoaded(apps)
    }

    private fun dayFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = DateUtils.timeZone }

    /**
     * Foreground time per package between startTime and endTime, from resume/pause events; an app
     * given as previousForegroundApp counts from startTime. Also returns the apps still in front at
     * endTime.
     */
    fun computeUsageStats(
        usageStatsManager: UsageStatsManager,
        startTime: Long,
        endTime: Long,
        previousForegroundApp: String?
    ): Pair<Map<String, Long>, List<String>> {
        val result = HashMap<String, Long>()
        val resumedAt = LinkedHashMap<String, Long>()
        // An app already in front counts from startTime, since its resume event falls before the
        // window.
        previousForegroundApp?.let { resumedAt[it] = startTime }
        val events = usageStatsManager.queryEvents(startTime, endTime)
        val event = UsageEvents.Event()
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            val pkg = event.packageName ?: continue
            when (event.eventType) {
                // putIfAbsent keeps the earliest resume when several activities of one app resume
                // before a pause.
                UsageEvents.Event.ACTIVITY_RESUMED -> resumedAt.putIfAbsent(pkg, event.timeStamp)
                UsageEvents.Event.ACTIVITY_PAUSED, UsageEvents.Event.ACTIVITY_STOPPED -> resumedAt.remove(pkg)?.let {
                    // Negative spans count as zero; for example, a resume at 10:00 and a pause at
                    // 10:05 adds 300000 ms.
                    result[pkg] = (result[pkg] ?: 0L) + (event.timeStamp - it).coerceAtLeast(0L)
                }
            }
        }
        // Apps with no closing event count until endTime, and they are returned as still in front.
        for ((pkg, since) in resumedAt) result[pkg] = (result[pkg] ?: 0L) + (endTime - since).coerceAtLeast(0L)
        return result to resumedAt.keys.toList()
    }

    fun saveForegroundApps(context: Context, apps: List<String>) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("last_foreground_apps", JSONArray(apps).toString()).apply()
    }

    /** The overview and detail screens sync at once; one run at a time keeps rows and increments single. */
    private val syncLock = Mutex()

    /** Brings today's rows up to now: all of today on the first run of a day, else what happened since the last run. */
    suspend fun updateUsageStatsToDatabase(context: Context) = syncLock.withLock { coroutineScope {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val last = prefs.getLong("last_update_time", 0L)
        val now = System.currentTimeMillis()
        // A last run on an earlier day, or none at all (0), triggers a full rebuild of today.
        val incremental = last >= DateUtils.todayStartMillis()
        val usage = if (incremental) IncrementalUsageStatsFromEventsLambda(context, last)(this)
        else TodayUsageStatsFromEventsLambda(context)(this)
        val dao = AppDatabase.getInstance(context).appUsageStatsDao()
        val today = dayFormat().format(now)
        for ((pkg, ms) in usage) {
            // A package new today is inserted; otherwise incremental runs add to the stored total
            // while full runs replace it, so a rebuild never counts twice.
            if (dao.getUsageStatsByPackageAndDate(pkg, today) == null) {
                dao.insert(AppUsageStatsEntity(packageName = pkg, date = today, usageTimeMs = ms, lastUpdatedAt = now))
            } else if (incremental) {
                dao.addUsage(pkg, today, ms, now)
            } else {
                dao.setUsage(pkg, today, ms, now)
            }
        }
        // Saved only after every row is written; if the run throws, the next run covers the same
        // span again.
        prefs.edit().putLong("last_update_time", now).apply()
    } }

    /** Fills a past day (yyyy-MM-dd) from the usage events when it has no rows yet. */
    suspend fun refreshHistoricalDayIfNeeded(context: Context, date: String) {
        val dao = AppDatabase.getInstance(context).appUsageStatsDao()
        // Any existing row for the date means it was filled already, so a past day is computed
        // once and never refreshed.
        if (dao.getUsageStatsByDate(date).isNotEmpty()) return
        val start = dayFormat().parse(date)?.time ?: return
        val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        // No app is assumed in front at the day's start, so only spans that begin with a resume
        // inside the day count, plus spans still open at its end.
        for ((pkg, ms) in computeUsageStats(usm, start, start + DAY_MS, null).first) {
            dao.insert(AppUsageStatsEntity(packageName = pkg, date = date, usageTimeMs = ms, lastUpdatedAt = now))
        }
    }
}
