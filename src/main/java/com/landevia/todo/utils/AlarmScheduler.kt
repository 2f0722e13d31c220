/*
 * Sets exact wake-up alarms for schedules and the daily summary. Each schedule gets two
 * PendingIntents keyed by its id. The start uses an even request code and opens LockActivity with
 * the end time and mode. The end uses the next odd code and sends a broadcast. Cancelling rebuilds
 * the same keys to clear them. Times come from nextOccurrence. The summary uses one fixed request
 * code, and its receiver sets it again each time it fires.
 */
package com.landevia.todo.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.landevia.todo.data.NotificationSettings
import com.landevia.todo.model.ScheduleEntity
import com.landevia.todo.receiver.DailySummaryReceiver
import com.landevia.todo.receiver.ScheduleEndReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.settings.notificationSettingsDataStore
import java.util.Calendar

/**
 * Sets the alarms of the app: each enabled schedule's start (opens LockActivity) and end
 * (ScheduleEndReceiver), and the daily summary (DailySummaryReceiver).
 */
object AlarmScheduler {
    fun showFocusPresetListHint(f: com.landevia.todo.FocusPresetListFragment) = LockPointsHintHelperFocusPresetListVisit(f)().show()
    fun showScheduleListHint(f: com.landevia.todo.ScheduleFragment) = LockPointsHintHelperScheduleListVisit(f)().show()

    private const val DAILY_SUMMARY_REQUEST = Int.MAX_VALUE
    /**
     * SupervisorJob keeps one failed scheduling run from cancelling later launches on this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun scheduleAlarms(context: Context) {
        val appContext = context.applicationContext
        // The application context is held because the launched work outlives the caller.
        scope.launch { scheduleAlarmsCoroutine(appContext) }
    }

    fun scheduleNext(context: Context) = scheduleAlarms(context)

    fun rescheduleAll(context: Context, allSchedules: List<ScheduleEntity>, enabledSchedules: List<ScheduleEntity>) {
        // Alarms are cleared for every schedule first, so disabled or removed ones keep none; only
        // schedules still flagged enabled are set again.
        allSchedules.forEach { cancelScheduleAlarms(context, it.id) }
        enabledSchedules.filter { it.isEnabled }.forEach { setScheduleAlarms(context, it) }
    }

    fun cancelScheduleAlarms(context: Context, scheduleId: Long) {
        val am = context.getSystemService(AlarmManager::class.java)!!
        // PendingIntents match on request code and target, not extras, so placeholder end time,
        // mode and repeat days still find the stored alarms.
        am.cancel(startIntent(context, scheduleId, 0L, 0))
        am.cancel(endIntent(context, scheduleId, ""))
    }

    private fun setScheduleAlarms(context: Context, schedule: ScheduleEntity) {
        val start = SyncClientIdUtil.parseTimeToMinutes(schedule.startTime)
        val end = SyncClientIdUtil.parseTimeToMinutes(schedule.endTime)
        val startAt = nextOccurrence(start) { schedule.isRepeatOnDay(it) }
        // A window whose end is not after its start ends on the next day.
        val endAt = startAt + ((end - start + 24 * 60 - 1) % (24 * 60) + 1) * 60_000L
        val am = context.getSystemService(AlarmManager::class.java)!!
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startAt, startIntent(context, schedule.id, endAt, schedule.mode))
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, endAt, endIntent(context, schedule.id, schedule.repeatDays))
    }

    private fun startIntent(context: Context, scheduleId: Long, endAt: Long, mode: Int): PendingIntent {
        val intent = Intent().setComponent(ComponentName(context, "com.landevia.todo.LockActivity"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("extra_schedule_id", scheduleId)
            .putExtra("extra_end_time_ms", endAt)
            .putExtra("extra_mode", mode)
        // Request codes 2·id for the start and 2·id+1 for the end keep each schedule's two alarms
        // apart from each other and from other schedules' alarms.
        return PendingIntent.getActivity(context, (scheduleId * 2).toInt(), intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun endIntent(context: Context, scheduleId: Long, repeatDays: String): PendingIntent {
        val intent = Intent(context, ScheduleEndReceiver::class.java)
            .putExtra("scheduleId", scheduleId)
            .putExtra("repeatDays", repeatDays)
        return PendingIntent.getBroadcast(context, (scheduleId * 2 + 1).toInt(), intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /** Next time of day [minutes] after now on a day (Calendar.DAY_OF_WEEK) that [onDay] accepts. */
    private fun nextOccurrence(minutes: Int, onDay: (Int) -> Boolean): Long {
        // Starts from today at the given time of day in the device's default time zone.
        val cal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, minutes / 60)
            set(Calendar.MINUTE, minutes % 60)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        var days = 0
        // Steps a day at a time past times not after now and days onDay rejects; after 8 steps it
        // returns that day even if none matched.
        while (days < 8 && (cal.timeInMillis <= System.currentTimeMillis() || !onDay(cal.get(Calendar.DAY_OF_WEEK)))) {
            cal.add(Calendar.DAY_OF_YEAR, 1)
            days++
        }
        return cal.timeInMillis
    }

    /** Sets the daily summary alarm at the chosen time when the summary is on, else cancels it. */
    fun scheduleDailySummaryIfNeeded(context: Context) {
        val pi = PendingIntent.getBroadcast(context, DAILY_SUMMARY_REQUEST, Intent(context, DailySummaryReceiver::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val am = context.getSystemService(AlarmManager::class.java)!!
        // Cancelling before setting with the same code leaves at most one summary alarm, whether
        // the setting was turned on, retimed or turned off.
        am.cancel(pi)
        if (!NotificationSettings.isDailySummaryEnabled(context)) return
        // Reads the stored time synchronously, blocking the calling thread; with no stored time it
        // uses 08:00.
        val time = runBlocking { context.notificationSettingsDataStore.data.first()[NotificationSettings.dailySummaryTimeKey] } ?: "08:00"
        // onDay accepts every day, so the alarm fires at the next occurrence of that time, today
        // if it is still ahead.
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextOccurrence(SyncClientIdUtil.parseTimeToMinutes(time)) { true }, pi)
    }
}
