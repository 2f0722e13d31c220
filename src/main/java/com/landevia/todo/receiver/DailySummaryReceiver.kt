/*
 * Runs when the daily summary alarm fires. If the summary is on and do-not-disturb is off, it
 * posts one notification that opens MainActivity. In every case it then asks AlarmScheduler for
 * the next alarm, so the daily chain goes on even while notices are muted.
 */
package com.landevia.todo.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.landevia.todo.MainActivity
import com.landevia.todo.R
import com.landevia.todo.data.NotificationSettings
import com.landevia.todo.utils.AlarmScheduler

/** Shows the daily summary notice (outside do-not-disturb hours) and sets the next day's alarm. */
class DailySummaryReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (NotificationSettings.isDailySummaryEnabled(context) && !NotificationSettings.isDndEnabled(context)) {
            val nm = context.getSystemService(NotificationManager::class.java)!!
            // Creating a channel that already exists does not duplicate it, so this can safely run
            // on every fire.
            nm.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.daily_summary_channel), NotificationManager.IMPORTANCE_DEFAULT))
            val open = PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
            // The fixed id means a new summary replaces the previous one if that is still shown.
            nm.notify(NOTIFICATION_ID, NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.daily_summary_title))
                .setContentText(context.getString(R.string.daily_summary_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build())
        }
        // This is outside the if on purpose; skipping it while the summary is off or muted would
        // end the chain of daily alarms.
        AlarmScheduler.scheduleDailySummaryIfNeeded(context)
    }

    companion object {
        private const val CHANNEL = "daily_summary"
        private const val NOTIFICATION_ID = 7001
    }
}
