/*
 * Registers the window reminder again for each stored habit by passing it to
 * HabitWindowReminderManager.scheduleReminder.
 */
package com.landevia.todo.utils

import android.content.Context
import android.util.Log
import com.landevia.todo.database.AppDatabase

internal suspend fun rescheduleAllRemindersCoroutine(context: Context) {
    try {
        val appContext = context.applicationContext
        val db = AppDatabase.getInstance(appContext)
        val habits = db.habitDao().getAllHabits()
        habits.forEach { habit ->
            HabitWindowReminderManager.scheduleReminder(appContext, habit)
        }
    } catch (e: Exception) {
        // Because the catch wraps the whole loop, a failure on one habit skips every later habit.
        Log.e("HabitWindowReminder", "重新注册习惯窗口提醒失败", e)
    }
}
