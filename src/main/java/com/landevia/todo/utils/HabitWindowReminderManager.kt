/*
 * Keeps one wake-up broadcast alarm per habit. scheduleReminder always cancels the habit's
 * existing alarm first. It then sets a new one only if the habit is not deleted, has a valid HH:mm
 * window end and reminders are switched on; the alarm goes off the configured number of minutes
 * before that end, in Beijing time. pendingIntent is the shared key for both the cancel and the
 * set.
 */
package com.landevia.todo.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.lockdown.DateUtils
import com.landevia.todo.data.readHabitWindowReminderEnabled
import com.landevia.todo.data.readHabitWindowReminderMinutes
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.receiver.HabitWindowReminderReceiver
import java.util.Calendar

/**
 * Reminds of a habit the set number of minutes before its time window closes, once a day, while
 * the notification settings allow it.
 */
object HabitWindowReminderManager {

    /**
     * Request codes run from 15000 to 31383, taken from the low 14 bits of the id. The same code,
     * receiver and habitId extra find the same PendingIntent again.
     */
    fun pendingIntent(context: Context, habitId: Int, flags: Int): PendingIntent? = PendingIntent.getBroadcast(
        context, (habitId and 0x3fff) + 15000,
        Intent(context, HabitWindowReminderReceiver::class.java).putExtra("habitId", habitId), flags or PendingIntent.FLAG_IMMUTABLE
    )

    suspend fun scheduleReminder(context: Context, habit: HabitEntity) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // FLAG_NO_CREATE returns only an intent that already exists, so this clears the old alarm
        // without creating one, even when the method then returns early.
        pendingIntent(context, habit.id, PendingIntent.FLAG_NO_CREATE)?.let { alarmManager.cancel(it); it.cancel() }
        // A window end such as "21:30" splits into [21, 30]; anything other than two numbers stops
        // the scheduling.
        val end = habit.timeWindowEnd?.split(":")?.mapNotNull { it.toIntOrNull() }
        if (habit.deletedAt != null || end == null || end.size != 2 || !readHabitWindowReminderEnabled(context)) return
        val at = Calendar.getInstance(DateUtils.BEIJING_TZ).apply {
            set(Calendar.HOUR_OF_DAY, end[0]); set(Calendar.MINUTE, end[1]); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            add(Calendar.MINUTE, -readHabitWindowReminderMinutes(context))
            // Example: an end of 21:30 with 15 minutes gives 21:15. If that time has already
            // passed today, the alarm moves to 21:15 tomorrow.
            if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DAY_OF_MONTH, 1)
        }.timeInMillis
        // FLAG_UPDATE_CURRENT creates the intent when it is missing, so the non-null assertion
        // holds.
        alarmManager.set(AlarmManager.RTC_WAKEUP, at, pendingIntent(context, habit.id, PendingIntent.FLAG_UPDATE_CURRENT)!!)
    }

    suspend fun rescheduleAll(context: Context) = rescheduleAllRemindersCoroutine(context)

    suspend fun cancelAllReminders(context: Context) = cancelAllRemindersCoroutine(context)
}
