/*
 * Ends a scheduled lock when its broadcast arrives. It reads the schedule id and the repeat days
 * from the intent, and stops early if the id is missing or today is not a listed day. Otherwise it
 * resets the stored mode to 0, broadcasts the lock-end action and asks AlarmScheduler for the next
 * alarm.
 */
package com.landevia.todo.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.landevia.todo.utils.AlarmScheduler
import java.util.Calendar

class ScheduleEndReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val scheduleId = intent.getLongExtra("scheduleId", -1L)
        val repeatDays = intent.getStringExtra("repeatDays") ?: "1,2,3,4,5,6,7"

        if (scheduleId < 0) return

        // 重複日判斷（週一 = 1 … 週日 = 7）
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        // Calendar counts Sunday as 1 and Monday as 2, so Sunday becomes 7 and every other day
        // shifts down by one. For example, Monday gives 2 - 1 = 1.
        val dayOfWeek = if (today == Calendar.SUNDAY) 7 else today - 1
        val days = repeatDays.split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()
        // A list with no parseable numbers, such as an empty string, gives an empty set and counts
        // as every day. Any early return also skips scheduleNext.
        if (days.isNotEmpty() && dayOfWeek !in days) return

        // 將目前模式重設為 0
        context.getSharedPreferences("focus_mode_prefs", Context.MODE_PRIVATE)
            .edit().putInt("current_mode", 0).apply()

        // 廣播排程鎖定結束
        context.sendBroadcast(Intent("com.landevia.todo.action.SCHEDULE_LOCK_END"))

        AlarmScheduler.scheduleNext(context.applicationContext)
    }
}
