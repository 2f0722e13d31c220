/*
 * Foreground service that keeps lock mode running. onCreate registers a silent low-importance
 * notification channel. onStartCommand posts the ongoing notification through startForeground,
 * then adds a 1x1 transparent overlay window once per service instance. When started with the boot
 * action and valid schedule extras, it also stores the mode in SharedPreferences and launches
 * LockActivity. onDestroy removes the overlay, and START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package com.landevia.todo.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.landevia.todo.R

/**
 * 锁机窗口服务
 */
class LockWindowService : Service() {

    companion object {
        /**
         * Stopping the service triggers onDestroy, which removes the overlay window.
         */
        fun stop(context: Context) {
            context.stopService(Intent(context, LockWindowService::class.java))
        }
    }
    private var windowManager: WindowManager? = null
    /**
     * Set before addView is attempted, so later start commands skip creating a second window.
     */
    private var lockView: FrameLayout? = null

    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // 创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id must match the one passed to the notification builder below. Channels exist
            // only from API 26, and this one has no badge, sound or vibration, so the ongoing
            // notification stays quiet.
            val channel = NotificationChannel(
                "lock_service_channel",
                "锁机服务",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.setShowBadge(false)
            channel.setSound(null, null)
            channel.enableVibration(false)
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // 移除锁机窗口
        try {
            // The view reference is dropped after removal; failures are caught and logged so
            // destruction continues.
            lockView?.let { view ->
                windowManager?.removeView(view)
                lockView = null
            }
        } catch (e: Exception) {
            Log.e("LOCK_WINDOW", "移除锁机窗口失败: ${e.message}", e)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 启动为前台服务（需要通知）
        val notificationIntent = Intent(this, com.landevia.todo.LockActivity::class.java)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated starts reuse one PendingIntent.
        // FLAG_IMMUTABLE is required when targeting API 31 and above.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, "lock_service_channel")
            .setContentTitle("锁机模式运行中")
            .setContentText("正在保护您的专注时间")
            .setSmallIcon(R.drawable.ic_lock)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()

        // Called on every start command; reusing id 1001 replaces the notification rather than
        // adding another.
        startForeground(1001, notification)

        // 添加一个1x1像素的透明窗口
        if (lockView == null) {
            lockView = FrameLayout(this).apply {
                setBackgroundColor(0x00000000) // 完全透明
            }

            // A 1x1 window that takes neither focus nor touches, so input passes through to
            // whatever is below. Overlay window types need the draw-over-other-apps permission;
            // without it addView throws, and the exception is logged below.
            val layoutParams = WindowManager.LayoutParams().apply {
                width = 1   // 最小宽度
                height = 1  // 最小高度
                // TYPE_APPLICATION_OVERLAY exists only from API 26; older releases fall back to
                // TYPE_SYSTEM_ALERT.
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    @Suppress("DEPRECATION")
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
                this.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                       WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                       WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                format = android.graphics.PixelFormat.TRANSLUCENT
            }

            try {
                windowManager?.addView(lockView, layoutParams)
            } catch (e: Exception) {
                Log.e("LOCK_WINDOW", "锁机窗口显示失败: ${e.message}", e)
            }
        }

        // 启动LockActivity（仅从开机启动时）
        if (intent?.action == "com.landevia.todo.LockWindowService.START_FROM_BOOT") {
            // On a sticky restart the intent is null, so this branch is skipped and only the
            // notification and overlay come back. A missing extra leaves -1, and the check below
            // then skips the launch. A missing mode defaults to 1.
            val scheduleId = intent.getLongExtra("extra_schedule_id", -1L)
            val endTimeMs = intent.getLongExtra("extra_end_time_ms", -1L)
            val mode = intent.getIntExtra("extra_mode", 1)

            if (scheduleId >= 0 && endTimeMs >= 0) {
                val lockIntent = Intent(this, com.landevia.todo.LockActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // FLAG_ACTIVITY_CLEAR_TASK is added only on Android 10 and above.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    }
                    putExtra("extra_schedule_id", scheduleId)
                    putExtra("extra_end_time_ms", endTimeMs)
                    putExtra("from_lock_window_service_boot", true)
                }
                // 确保SharedPreferences中的模式信息正确
                val prefs = getSharedPreferences("focus_mode_prefs", MODE_PRIVATE)
                // The mode is written before startActivity. apply() updates the in-memory
                // preferences at once and writes to disk in the background.
                prefs.edit().putInt("current_mode", mode).apply()

                try {
                    startActivity(lockIntent)
                } catch (e: Exception) {
                    Log.e("LOCK_WINDOW", "❌ 启动 LockActivity 失败: ${e.message}", e)
                    // If the direct start throws, the same intent is started through ContextCompat.
                    try {
                        ContextCompat.startActivity(this, lockIntent, null)
                    } catch (e2: Exception) {
                        Log.e("LOCK_WINDOW", "❌ 启动 LockActivity 失败: ${e2.message}", e2)
                    }
                }
            }
        }

        // 返回START_STICKY确保服务重建
        return START_STICKY
    }
}
