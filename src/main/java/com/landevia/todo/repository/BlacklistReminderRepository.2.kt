package com.landevia.todo.repository

import android.content.Context
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.BlacklistReminderEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Blacklist app usage reminder repository
 */
internal class BlacklistReminderRepository(context: Context) {
    private val reminderDao = AppDatabase
        .getInstance(context)
        .getScheduleDao()

    /**
     * Get all reminder configurations
     */
    suspend fun getAllReminders(): List<BlacklistReminderEntity> = withContext(Dispatchers.IO) {
        reminderDao.getAllRemindersSync()
    }

    /**
     * Get all enabled reminder configurations
     */
    suspend fun getEnabledReminders(): List<BlacklistReminderEntity> = withContext(Dispatchers.IO) {
        reminderDao.getEnabledRemindersSync()
    }

    /**
     * Get reminder configuration by minute threshold
     */
    suspend fun getReminderByMinutes(minutes: Int): BlacklistReminderEntity? = withContext(Dispatchers.IO) {
        // Reminders are looked up by their minute threshold. The result is null when no reminder
        // uses that threshold.
        reminderDao.getReminderByMinutes(minutes)
    }

    /**
     * Insert or update reminder configuration
     */
    suspend fun insertOrUpdate(reminder: BlacklistReminderEntity) = withContext(Dispatchers.IO) {
        reminderDao.insertOrUpdate(reminder)
    }

    /**
     * Toggle reminder enabled state
     */
    suspend fun toggleEnabled(minutes: Int, enabled: Boolean) = withContext(Dispatchers.IO) {
        // The target is chosen by the minute threshold, not by entity identity. Every row with
        // that threshold gets the new state.
        reminderDao.updateEnabled(minutes, enabled)
    }

    /**
     * Delete reminder configuration
     */
    suspend fun deleteReminder(reminder: BlacklistReminderEntity) = withContext(Dispatchers.IO) {
        reminderDao.delete(reminder)
    }

    /**
     * Initialize preset reminders
     */
    suspend fun initPresetReminders(): Unit = withContext(Dispatchers.IO) {
        // The preset list is fetched fresh on each call and written in one batch through the
        // ignore-style insert.
        reminderDao.insertIgnoreAll(PresetReminders.getPresetReminders())
    }
}
