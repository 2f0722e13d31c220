/*
 * Stores notification preferences in a DataStore: habit-window reminder switch and minutes, a
 * daily summary switch and time, and a do-not-disturb switch with start and end times kept as
 * text. The getters are plain functions that block the calling thread with runBlocking. The
 * setters are suspend functions, and each one runs its own edit. isDndEnabled compares the stored
 * times with the current clock.
 */
package com.landevia.todo.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking
import app.settings.notificationSettingsDataStore
import java.util.Calendar

object NotificationSettings {

    /**
     * These key strings are what is saved on disk, so renaming one leaves values saved earlier
     * unread.
     */
    val habitWindowReminderEnabledKey = booleanPreferencesKey("habit_window_reminder_enabled")
    val habitWindowReminderMinutesKey = intPreferencesKey("habit_window_reminder_minutes_before")
    val dailySummaryEnabledKey = booleanPreferencesKey("daily_summary_enabled")
    val dailySummaryTimeKey = stringPreferencesKey("daily_summary_time")
    val dndEnabledKey = booleanPreferencesKey("dnd_enabled")
    val dndStartTimeKey = stringPreferencesKey("dnd_start_time")
    val dndEndTimeKey = stringPreferencesKey("dnd_end_time")

    fun getHabitWindowReminderMinutes(context: Context): Int {
        return runBlocking {
            readHabitWindowReminderMinutes(context)
        }
    }

    fun isDailySummaryEnabled(context: Context): Boolean {
        return runBlocking {
            readDailySummaryEnabled(context)
        }
    }

    fun isHabitWindowReminderEnabled(context: Context): Boolean {
        return runBlocking {
            readHabitWindowReminderEnabled(context)
        }
    }

    fun isDndEnabled(context: Context): Boolean {
        val enabled = runBlocking {
            readDndEnabled(context)
        }
        // When the switch is off, the start and end times are never read.
        if (!enabled) return false

        val start = runBlocking {
            readDndStartTime(context)
        }
        val end = runBlocking {
            readDndEndTime(context)
        }
        // Calendar.getInstance uses the default time zone, so the check follows local wall-clock
        // time.
        val now = Calendar.getInstance()
        val nowMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        val startMin = toMinutes(start)
        val endMin = toMinutes(end)
        // A start later than the end means the quiet period wraps past midnight
        return if (startMin <= endMin) {
            // Both ends are inclusive: 09:00 to 17:00 covers minutes 540 through 1020, and an
            // equal start and end cover only that one minute.
            nowMin in startMin..endMin
        } else {
            // Example: 22:00 to 07:00 gives 1320 and 420. At 23:30 (1410) the first test holds,
            // while at 12:00 (720) neither does.
            nowMin >= startMin || nowMin <= endMin
        }
    }

    /**
     * Text without exactly one colon counts as midnight, and a part that is not a whole number
     * makes toInt throw NumberFormatException.
     */
    private fun toMinutes(time: String): Int {
        val parts = time.split(":")
        if (parts.size != 2) return 0
        return parts[0].toInt() * 60 + parts[1].toInt()
    }

    suspend fun setHabitWindowReminderEnabled(context: Context, enabled: Boolean) {
        context.notificationSettingsDataStore.edit { p ->
            p[habitWindowReminderEnabledKey] = enabled
        }
    }

    suspend fun setHabitWindowReminderMinutes(context: Context, minutes: Int) {
        context.notificationSettingsDataStore.edit { p ->
            p[habitWindowReminderMinutesKey] = minutes
        }
    }

    suspend fun setDailySummaryEnabled(context: Context, enabled: Boolean) {
        context.notificationSettingsDataStore.edit { p ->
            p[dailySummaryEnabledKey] = enabled
        }
    }

    suspend fun setDailySummaryTime(context: Context, time: String) {
        context.notificationSettingsDataStore.edit { p ->
            p[dailySummaryTimeKey] = time
        }
    }

    suspend fun setDndEnabled(context: Context, enabled: Boolean) {
        context.notificationSettingsDataStore.edit { p ->
            p[dndEnabledKey] = enabled
        }
    }

    /**
     * Start and end are written in separate edits, so a read between the two calls sees the new
     * start with the old end.
     */
    suspend fun setDndStartTime(context: Context, startTime: String) {
        context.notificationSettingsDataStore.edit { p ->
            p[dndStartTimeKey] = startTime
        }
    }

    suspend fun setDndEndTime(context: Context, endTime: String) {
        context.notificationSettingsDataStore.edit { p ->
            p[dndEndTimeKey] = endTime
        }
    }
}
