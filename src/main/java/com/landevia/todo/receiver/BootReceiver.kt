/*
 * Restores alarms and reminders once the device finishes booting. onReceive acts only on
 * ACTION_BOOT_COMPLETED, calls goAsync and hands the work to a new thread. That thread reschedules
 * alarms from the stored schedules, starts the schedule lock when needed, and records a diagnostic
 * entry. It then rebuilds the daily summary alarm and the habit window reminders, and always
 * finishes the pending result.
 */
package com.landevia.todo.receiver

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.landevia.todo.MainActivity
import com.landevia.todo.R
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.utils.AlarmScheduler
import com.landevia.todo.utils.HabitWindowReminderManager
import com.landevia.todo.utils.SyncClientIdUtil
import kotlinx.coroutines.runBlocking
import app.lockdown.DateUtils
import app.notifications.NotificationChannelHelper
import java.text.SimpleDateFormat
import java.util.Locale

class BootReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "BootReceiver"
        private const val NO_FLAGS = 0
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return

        val appContext = context.applicationContext
        // goAsync keeps the broadcast alive after onReceive returns; the worker thread must call
        // finish, which the finally block does on every path.
        val pendingResult = goAsync()

        // A separate thread keeps the runBlocking calls off the main thread, where onReceive is
        // called.
        Thread { runPostBootTasks(appContext, pendingResult) }.start()
    }

    /**
     * 开机后启动自动锁机检查 + 重建所有事件和习惯窗口提醒
     */
    private fun runPostBootTasks(appContext: Context, pendingResult: BroadcastReceiver.PendingResult) {
        try {
            runBlocking {
                val db = AppDatabase.getInstance(appContext)
                val allSchedules = db.scheduleDao().getAllSchedules()
                // The enabled list is reused below to decide whether the notification is shown.
                val enabledSchedules = db.scheduleDao().getEnabledSchedules()
                AlarmScheduler.rescheduleAll(appContext, allSchedules, enabledSchedules)

                // ★ 开机自动锁机：检查是否在锁机时段
                val booted = SyncClientIdUtil.startScheduleLockIfNeeded(appContext, true, true)
                // Records the run time and whether a lock started, so both can be read later from
                // the boot_receiver_diagnostic preferences.
                val prefs = appContext.getSharedPreferences("boot_receiver_diagnostic", NO_FLAGS)
                prefs.edit().putLong("last_run_ms", System.currentTimeMillis())
                    .putBoolean("last_locked", booted)
                    .apply()
                // Notifies only when enabled schedules exist but no lock started; when there are
                // no enabled schedules, nothing is shown.
                if (!booted && enabledSchedules.isNotEmpty()) {
                    // 计划存在但没锁机，通知提示用户
                    try {
                        val nm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // Notification channels exist only from API 26 (O) on; older versions post
                        // without one.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            val channel = NotificationChannelHelper.createBootReceiverChannel()
                            NotificationChannelHelper.setBootDiagnosticDescription(channel)
                            nm.createNotificationChannel(channel)
                        }
                        val intent = Intent(appContext, MainActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates a matching
                        // PendingIntent; FLAG_IMMUTABLE is required when targeting API 31 and
                        // later.
                        val pi = PendingIntent.getActivity(appContext, 0, intent,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                        // The time is formatted in DateUtils.timeZone, not in the device's default
                        // zone.
                        val now = SimpleDateFormat("HH:mm", Locale.getDefault()).apply { timeZone = DateUtils.timeZone }.format(java.util.Date())
                        val notification = NotificationCompat.Builder(appContext, "boot_receiver_diagnostic")
                            .setSmallIcon(R.drawable.ic_lock)
                            .setContentTitle("示例ToDo 开机自启已执行")
                            .setContentText("$now 已注册闹钟，当前不在锁机时段")
                            .setPriority(NotificationCompat.PRIORITY_LOW)
                            .setAutoCancel(true)
                            .setContentIntent(pi)
                            .build()
                        // The fixed id 6000 means a later boot replaces this notification instead
                        // of adding another.
                        nm.notify(6000, notification)
                    } catch (e: Exception) { e.message }
                }
            }
            // 重建每日总结闹钟
            AlarmScheduler.scheduleDailySummaryIfNeeded(appContext)
            // ★ 重建习惯窗口注意力提醒
            runBlocking { HabitWindowReminderManager.rescheduleAll(appContext) }
        } catch (e: Exception) {
            // An exception in the first block skips the daily summary and habit reminder steps and
            // is only logged; notification errors are caught earlier and never reach here.
            Log.e(TAG, "❌ 开机后处理失败", e)
        } finally {
            pendingResult.finish()
        }
    }
}
