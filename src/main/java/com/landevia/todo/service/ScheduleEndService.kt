/*
 * Short-lived service that ends a scheduled lock. When scheduleId is valid and today is one of
 * repeatDays, it sets current_mode to 0, broadcasts the in-app SCHEDULE_LOCK_END action and asks
 * AlarmScheduler for the next alarm. It then stops itself whether or not anything ran.
 */
package com.landevia.todo.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.landevia.todo.utils.AlarmScheduler
import java.util.Calendar

class ScheduleEndService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) : Int{
        intent?.let {
            val ctx = applicationContext
            val scheduleId = it.getLongExtra("scheduleId", -1L)
            // A missing extra defaults to all seven days.
            val repeatDays = it.getStringExtra("repeatDays") ?: "1,2,3,4,5,6,7"

            if (scheduleId >= 0) {
                val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
                // Calendar numbers Sunday as 1 through Saturday as 7; this maps them to Monday 1
                // through Sunday 7, so Tuesday's 3 becomes 2 and Sunday's 1 becomes 7.
                val mappedDay = if (today == Calendar.SUNDAY) 7 else today - 1
                // Non-numeric entries are dropped, so "1,x,3" gives {1, 3}. An empty string leaves
                // an empty set, which the next check treats as every day.
                val repeatDaysSet = repeatDays.split(",")
                    .mapNotNull { d -> d.toIntOrNull() }
                    .toSet()

                if (repeatDaysSet.isEmpty() || mappedDay in repeatDaysSet) {
                    val appContext = ctx.applicationContext

                    // 关闭锁机模式
                    appContext.getSharedPreferences("focus_mode_prefs", MODE_PRIVATE)
                        .edit().putInt("current_mode", 0).apply()

                    // 发送广播通知锁机结束
                    val endIntent = Intent("com.landevia.todo.action.SCHEDULE_LOCK_END").apply {
                        // setPackage limits delivery to this app's own receivers.
                        setPackage(appContext.packageName)
                    }
                    appContext.sendBroadcast(endIntent)

                    // 重新调度下一次定时方案
                    AlarmScheduler.scheduleNext(appContext)
                }
            }
        }
        // 关闭服务
        stopSelf(startId)
        // START_NOT_STICKY means the system does not recreate the service after it is killed.
        return START_NOT_STICKY
    }
}
