/*
 * Handles a habit's window alarm off the main thread. goAsync keeps the broadcast alive while a
 * coroutine loads the habit and decides whether today's check-in is complete. It posts a reminder
 * only if the check-in is not complete, reminders are on and do-not-disturb is off. It then
 * schedules the next alarm through HabitWindowReminderManager. The finally block always calls
 * finish, including after an early return or an exception.
 */
package com.landevia.todo.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.lockdown.DateUtils
import com.landevia.todo.R
import com.landevia.todo.data.NotificationSettings
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.utils.HabitWindowReminderManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Notifies of a habit not yet checked in before its window closes, then sets the next day's alarm. */
class HabitWindowReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A missing extra reads as id 0. An unknown id returns before scheduleReminder, so
                // that habit gets no further alarm from here.
                val habit = AppDatabase.getInstance(context).habitDao().getHabitById(intent.getIntExtra("habitId", 0)) ?: return@launch
                // Done means checked in since today's start and, for amount habits, the current
                // value has reached the target; for example, an amount habit checked in at 3 of 5
                // still counts as not done.
                val done = (habit.lastCheckInDate ?: 0L) >= DateUtils.todayStartTimeMs() &&
                    (habit.habitType != "amount" || habit.currentValue >= habit.targetValue)
                if (!done && NotificationSettings.isHabitWindowReminderEnabled(context) && !NotificationSettings.isDndEnabled(context)) {
                    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nm.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.habit_window_channel), NotificationManager.IMPORTANCE_DEFAULT))
                    // Offsetting by the habit id gives each habit its own notification id, so
                    // reminders for different habits do not replace each other.
                    nm.notify(habit.id + 16000, NotificationCompat.Builder(context, CHANNEL)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(habit.name)
                        .setContentText(context.getString(R.string.habit_window_text, habit.timeWindowEnd))
                        .setAutoCancel(true)
                        .build())
                }
                HabitWindowReminderManager.scheduleReminder(context, habit)
            } finally {
                pending.finish()
            }
        }
    }

    companion object {
        private const val CHANNEL = "habit_window_reminder"
    }
}
