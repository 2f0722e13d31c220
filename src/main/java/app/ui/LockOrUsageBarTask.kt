/*
 * A Runnable whose `mode` picks one of two jobs: modes 0 and 1 run the same foreground check for a
 * lock screen, and any other mode sizes a usage bar. The untyped fields are cast per mode. In
 * modes 0 and 1, `target` is a LockActivity, `extra` a package name or null, and `time` the moment
 * the check was scheduled. In the bar mode, `target` is an ItemBindingViewHolder, `extra` an
 * AppUsageStatsEntity, and `time` the largest duration on the list. The lock modes only write
 * `blockedPackageName`, clear `cachedPackageName` or call `bringToFront(true)` on the activity.
 */
package app.ui

import app.zalvebex.ItemBindingViewHolder
import com.landevia.todo.LockActivity
import com.landevia.todo.model.AppUsageStatsEntity

class LockOrUsageBarTask(
    val target: Any,
    val time: Long,
    val extra: Any?,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Passing a target or extra of the wrong type for the mode throws
                // ClassCastException here rather than falling through to another mode.
                val activity = target as LockActivity
                val targetPack = extra as String?
                val current = activity.getCurrentForegroundPackageName()
                val now = System.currentTimeMillis()
                // Age of this check, e.g. scheduled at 10 000 ms and run at 10 300 ms gives 300,
                // which is compared against the activity's grace period below.
                val elapsed = now - time
                // Our own app in front while the lock is not the foreground process brings the lock back.
                if (current == activity.packageName && !activity.isAppInForeground()) {
                    activity.bringToFront(true)
                    return
                }
                // Within foregroundGraceMs of the scheduling time the requested package is judged by
                // itself, even if another app is currently in front.
                if (targetPack != null && elapsed < activity.foregroundGraceMs) {
                    if (activity.shouldBlockPackage(targetPack)) {
                        activity.blockedPackageName = targetPack
                        // The cache is cleared only when the requested package is also the one in
                        // front right now; otherwise it is left for a later check.
                        if (current == targetPack) activity.cachedPackageName = null
                        return
                    } else {
                        // A requested package that is not blocked clears the cache and falls
                        // through, so the checks below still decide on the current foreground
                        // package.
                        activity.cachedPackageName = null
                    }
                }
                // After the grace period, or when the grace check fell through, a requested
                // package that is actually in front is recorded without asking shouldBlockPackage
                // again.
                if (targetPack != null && current == targetPack) {
                    activity.blockedPackageName = current
                    activity.cachedPackageName = null
                    return
                }
                // Otherwise only a current foreground package that may run stays in front; any other,
                // or none, brings the lock back.
                val shouldBlock = current != null && activity.shouldBlockPackage(current)
                // A null foreground package goes to the else branch, so not knowing what is in
                // front also brings the lock back.
                if (current != null && shouldBlock) {
                    activity.blockedPackageName = current
                } else {
                    activity.bringToFront(true)
                }
                return
            }
            // Same steps as mode 0, line for line.
            1 -> {
                val activity = target as LockActivity
                val targetPack = extra as String?
                val current = activity.getCurrentForegroundPackageName()
                val now = System.currentTimeMillis()
                val elapsed = now - time
                if (current == activity.packageName && !activity.isAppInForeground()) {
                    activity.bringToFront(true)
                    return
                }
                if (targetPack != null && elapsed < activity.foregroundGraceMs) {
                    if (activity.shouldBlockPackage(targetPack)) {
                        activity.blockedPackageName = targetPack
                        if (current == targetPack) activity.cachedPackageName = null
                        return
                    } else {
                        activity.cachedPackageName = null
                    }
                }
                if (targetPack != null && current == targetPack) {
                    activity.blockedPackageName = current
                    activity.cachedPackageName = null
                    return
                }
                val shouldBlock = current != null && activity.shouldBlockPackage(current)
                if (current != null && shouldBlock) {
                    activity.blockedPackageName = current
                } else {
                    activity.bringToFront(true)
                }
                return
            }
            else -> {
                val holder = target as ItemBindingViewHolder
                val stat = extra as AppUsageStatsEntity
                // In this mode `time` carries the longest usage on the list, not a timestamp.
                val maxDuration = time
                val trackWidth = holder.binding.frameBar.width
                // Skips the update before the track has been laid out (width 0), and avoids
                // dividing by a zero or negative maximum.
                if (trackWidth > 0 && maxDuration > 0L) {
                    val ratio = stat.usageTimeMs.toFloat() / maxDuration.toFloat()
                    // E.g. 30 min of usage against a 60 min maximum on a 200 px track gives 0.5 ×
                    // 200 = 100 px. coerceIn caps usage above the maximum at the full track and
                    // negative usage at 0.
                    val barWidth = (ratio * trackWidth).toInt().coerceIn(0, trackWidth)
                    val lp = holder.binding.viewBarFill.layoutParams
                    lp.width = barWidth
                    // Assigning the params back through the setter makes the view request a new
                    // layout so the width change shows.
                    holder.binding.viewBarFill.layoutParams = lp
                }
                return
            }
        }
    }
}
