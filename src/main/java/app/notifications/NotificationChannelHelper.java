/*
 * Static helpers for notification setup. Each create method builds a NotificationChannel from an
 * ID constant, a user-visible name and an importance. Separate setters apply a description,
 * lockscreen visibility, DND bypass or badge setting to a channel the caller passes in. The
 * setters must run before the channel is registered with NotificationManager, because the platform
 * keeps the first settings for an existing ID. A few unrelated one-call wrappers cover
 * Configuration.colorMode, starting a foreground service and clipping a Canvas.
 */
package app.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * 通知渠道注册统一管理。这些渠道对用户可见，改文案就是改应用设置里看到的渠道名。
 */
public abstract class NotificationChannelHelper {

    /**
     * The system stores a channel's user settings under its ID. Changing an ID therefore creates a
     * new channel instead of renaming the old one.
     */
    public static final String LOCK_SERVICE_CHANNEL_ID = "lock_service_channel";
    public static final String HABIT_WINDOW_REMINDER_CHANNEL_ID = "habit_window_reminder_channel";
    /**
     * Private, so createBootReceiverChannel is the only user of this ID.
     */
    private static final String BOOT_RECEIVER_DIAGNOSTIC_CHANNEL_ID = "boot_receiver_diagnostic";
    public static final String SCHEDULE_LOCK_CHANNEL_ID = "schedule_lock_channel";
    public static final String ENTERTAINMENT_FLOATING_CHANNEL_ID = "entertainment_floating_channel";
    public static final String DAILY_SUMMARY_CHANNEL_ID = "daily_summary_channel";

    public static NotificationChannel createScheduleLockChannel() {
        // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as heads-up
        // notifications.
        return new NotificationChannel(SCHEDULE_LOCK_CHANNEL_ID, "固定时段锁机",
                NotificationManager.IMPORTANCE_HIGH);
    }

    public static void setScheduleLockDescription(NotificationChannel channel) {
        channel.setDescription("固定时段到达时唤起锁机界面");
    }

    public static void setLockscreenPublic(NotificationChannel channel) {
        // VISIBILITY_PUBLIC shows the full notification content on a secure lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static NotificationChannel createEntertainmentFloatingChannel() {
        // IMPORTANCE_LOW shows notifications without sound.
        return new NotificationChannel(ENTERTAINMENT_FLOATING_CHANNEL_ID, "自控模式悬浮窗",
                NotificationManager.IMPORTANCE_LOW);
    }

    public static void setSelfControlBalanceDescription(NotificationChannel channel) {
        channel.setDescription("显示自控时长余额");
    }

    public static NotificationChannel createDailySummaryChannel() {
        // IMPORTANCE_DEFAULT makes sound but does not show heads-up notifications.
        return new NotificationChannel(DAILY_SUMMARY_CHANNEL_ID, "每日摘要",
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void setDailySummaryDescription(NotificationChannel channel) {
        channel.setDescription("每日任务与习惯摘要");
    }

    public static void enableBypassDnd(NotificationChannel channel) {
        // Marks the channel to override Do Not Disturb for its notifications.
        channel.setBypassDnd(true);
    }

    public static NotificationChannel createLockServiceChannel() {
        return new NotificationChannel(LOCK_SERVICE_CHANNEL_ID, "锁机服务",
                android.app.NotificationManager.IMPORTANCE_LOW);
    }

    public static void setLockServiceDescription(NotificationChannel channel) {
        channel.setDescription("用于保持锁机功能正常运行");
    }

    public static NotificationChannel createHabitReminderChannel() {
        return new NotificationChannel(HABIT_WINDOW_REMINDER_CHANNEL_ID, "习惯提醒",
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void setCheckInWindowDescription(NotificationChannel channel) {
        channel.setDescription("打卡窗口即将结束提醒");
    }

    public static NotificationChannel createBootReceiverChannel() {
        return new NotificationChannel(BOOT_RECEIVER_DIAGNOSTIC_CHANNEL_ID, "开机自启诊断",
                NotificationManager.IMPORTANCE_LOW);
    }

    public static void setBootDiagnosticDescription(NotificationChannel channel) {
        channel.setDescription("用于确认开机自启是否执行");
    }

    public static void disableBadge(NotificationChannel channel) {
        // Turns off launcher badges for notifications on this channel.
        channel.setShowBadge(false);
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        // colorMode packs wide-gamut and HDR bits into one field, and this assignment replaces
        // both parts.
        configuration.colorMode = colorMode;
    }

    public static void noOp() {}

    public static void startForegroundService(@NonNull Context context, @NonNull Intent intent) {
        // The started service must call startForeground within the system's time limit, or the
        // system stops the app.
        context.startForegroundService(intent);
    }

    public static void clipOutRect(@NonNull Canvas canvas, @NonNull RectF rect) {
        // clipOutRect subtracts rect from the current clip instead of intersecting with it.
        canvas.clipOutRect(rect);
    }
}
