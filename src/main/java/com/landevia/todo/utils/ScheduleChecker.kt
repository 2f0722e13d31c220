/*
 * Checks right away whether the current moment falls inside an enabled schedule's lock window and,
 * if so, starts the lock. The suspend method reads enabled schedules on the IO dispatcher and
 * tests each one against today's weekday and the current minute. It stops at the first schedule
 * whose window is open and not already claimed in the early-unlock preferences. It saves that
 * schedule's mode, then either starts LockWindowService or posts a LockActivity launch to the main
 * thread, passing the schedule id and end time.
 */
package com.landevia.todo.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.landevia.todo.LockActivity
import com.landevia.todo.database.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.lockdown.DateUtils
import app.lockdown.LockLaunchRunnable
import com.landevia.todo.model.ScheduleEntity
import com.landevia.todo.service.LockWindowService
import java.util.Calendar

/**
 * 计划检测工具类
 *
 * 提供即时计划检测功能，在创建/更新计划后立即验证是否需要锁定。
 */
object ScheduleChecker {

    private const val TAG = "ScheduleChecker"

    /**
     * 即时检测当前时刻是否处于某个已启用计划的锁定窗口内，是则启动锁定。
     *
     * @param forceLock 传给锁定启动任务；与 showOverlay 同时为 true 时改用覆盖层锁定
     * @param showOverlay 与 forceLock 同时为 true 时不经 LockActivity，直接以覆盖层锁定
     * @return 是否已启动锁定
     */
    suspend fun checkAndStartScheduleLockIfNeeded(
        context: Context,
        forceLock: Boolean = false,
        showOverlay: Boolean = false
    ): Boolean = withContext(Dispatchers.IO) {
        // An exception thrown anywhere below is logged and reported as false instead of being
        // propagated.
        try {
            val dao = AppDatabase.getInstance(context.applicationContext).scheduleDao()
            val schedules = dao.getEnabledSchedules()
            if (schedules.isEmpty()) {
                return@withContext false
            }
            val now = Calendar.getInstance(DateUtils.timeZone)
            // Minutes since local midnight in DateUtils.timeZone, e.g. 14:30 gives 14*60+30 = 870,
            // the scale the parsed start and end are compared on.
            val nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
            val dayOfWeek = now.get(Calendar.DAY_OF_WEEK)

            for (schedule in schedules) {
                if (!schedule.isRepeatOnDay(dayOfWeek)) continue
                val start = SyncClientIdUtil.parseTimeToMinutes(schedule.startTime)
                val end = SyncClientIdUtil.parseTimeToMinutes(schedule.endTime)
                // Start below end is a same-day window that excludes its end minute; otherwise it
                // wraps midnight, e.g. 22:00–06:00 (1320, 360) matches 23:00 (1380) and 05:00
                // (300) but not 12:00 (720), and equal start and end match every minute.
                val inWindow = if (end > start) {
                    nowMinutes in start until end
                } else {
                    nowMinutes >= start || nowMinutes < end
                }
                if (!inWindow) continue

                // 当前匹配
                val endTimeMs = Calendar.getInstance(DateUtils.timeZone).apply {
                    set(Calendar.HOUR_OF_DAY, end / 60)
                    set(Calendar.MINUTE, end % 60)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                    // 结束时刻已过（跨天窗口），顺延到次日
                    if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DAY_OF_YEAR, 1)
                }.timeInMillis

                // 该计划的本次窗口已被处理时跳过
                if (isScheduleWindowClaimed(context.applicationContext, schedule.id, endTimeMs)) {
                    // A claimed window skips only this schedule; later schedules are still tested.
                    continue
                }

                context.getSharedPreferences("focus_mode_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("current_mode", schedule.mode)
                    .apply()

                // The overlay launch needs both flags; with only one set, the LockActivity path
                // below is used.
                if (forceLock && showOverlay) {
                    startLockWithOverlay(context, schedule, endTimeMs)
                    return@withContext true
                }

                val intent = Intent(context, LockActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    // FLAG_ACTIVITY_CLEAR_TASK is added only from Android Q on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    }
                    putExtra("extra_schedule_id", schedule.id)
                    putExtra("extra_end_time_ms", endTimeMs)
                    // 标记来源为即时检测
                    putExtra("from_schedule_checker", true)
                }
                // This code runs on the IO dispatcher, so the launch is posted to the main looper,
                // with forceLock handed to LockLaunchRunnable.
                Handler(Looper.getMainLooper()).post(
                    LockLaunchRunnable(context, forceLock, intent)
                )
                // True means the launch was posted, not that the activity is already showing.
                return@withContext true
            }

            false
        } catch (e: Exception) {
            Log.e(TAG, "❌ 即时检测失败", e)
            false
        }
    }

    /** The window was already ended early: LockActivity.finishScheduledSession stored its end time. */
    private fun isScheduleWindowClaimed(context: Context, scheduleId: Long, endTimeMs: Long): Boolean {
        val prefs = context.getSharedPreferences("schedule_early_unlock", Context.MODE_PRIVATE)
        // Claimed if this schedule's entry equals the computed end time, or if any entry keyed by
        // that end time exists, whichever schedule wrote it.
        return prefs.getLong("schedule_$scheduleId", 0L) == endTimeMs || prefs.contains("end_time_$endTimeMs")
    }

    /** Starts the lock through LockWindowService's overlay, which opens LockActivity for the window. */
    private fun startLockWithOverlay(context: Context, schedule: ScheduleEntity, endTimeMs: Long) {
        val intent = Intent(context, LockWindowService::class.java)
            .setAction("com.landevia.todo.LockWindowService.START_FROM_BOOT")
            .putExtra("extra_schedule_id", schedule.id)
            .putExtra("extra_end_time_ms", endTimeMs)
            .putExtra("extra_mode", schedule.mode)
        // From Android O the service is started as a foreground service; earlier versions use
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent) else context.startService(intent)
    }

}
