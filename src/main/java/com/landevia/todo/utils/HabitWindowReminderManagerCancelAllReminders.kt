/*
 * Cancels the window reminder alarm of each habit returned by getAllHabits by rebuilding its
 * broadcast PendingIntent and, where one exists, removing it from AlarmManager and cancelling it.
 * Any exception ends the loop for the remaining habits and is only logged.
 */
package com.landevia.todo.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.receiver.HabitWindowReminderReceiver

internal suspend fun cancelAllRemindersCoroutine(context: Context) {
    try {
        val appContext = context.applicationContext
        val db = AppDatabase.getInstance(appContext)
        db.habitDao().getAllHabits().forEach { habit ->
            val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Same request code as used when the reminder was scheduled
            val requestCode = (habit.id and 0x3fff) + 15000
            val intent = Intent(appContext, HabitWindowReminderReceiver::class.java)
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so habits without
            // a pending reminder are skipped. For example, id 20000 gives (20000 and 16383) +
            // 15000 = 18616.
            val pendingIntent = PendingIntent.getBroadcast(
                appContext,
                requestCode,
                intent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )
            pendingIntent?.let {
                alarmManager.cancel(it)
                it.cancel()
            }
        }
    } catch (e: Exception) {
        Log.e("HabitWindowReminder", "取消习惯窗口提醒失败", e)
    }
}
