/*
 * Loads all schedules and the enabled ones from the database and hands both lists to
 * AlarmScheduler.rescheduleAll; any exception is only logged, never rethrown.
 */
package com.landevia.todo.utils

import android.content.Context
import android.util.Log
import com.landevia.todo.database.AppDatabase

internal suspend fun scheduleAlarmsCoroutine(context: Context) {
    try {
        val db = AppDatabase.getInstance(context.applicationContext)
        val allSchedules = db.scheduleDao().getAllSchedules()
        val enabledBlocks = db.scheduleDao().getEnabledSchedules()
        AlarmScheduler.rescheduleAll(context, allSchedules, enabledBlocks)
    } catch (e: Exception) {
        Log.e("ScheduleAlarm", "注册固定时段闹钟失败", e)
    }
}
