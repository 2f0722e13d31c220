/*
 * Reads and writes blacklist reminders through a DAO, switching every call to Dispatchers.IO so
 * callers can suspend from the main thread. Reminders are identified by their minute count, so
 * insertOrUpdate and initPresetReminders both look up by minutes before writing.
 */
package com.landevia.todo.repository

import android.content.Context
import app.todo.dao.BlacklistReminderDaoImpl
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.BlacklistReminderEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 黑名单提醒 Repository
 */
class BlacklistReminderRepository(private val reminderDao: BlacklistReminderDaoImpl) {
    /**
     * Builds the repository from the DAO of the shared AppDatabase instance for the given context.
     */
    constructor(context: Context) : this(AppDatabase.getInstance(context).blacklistReminderDao())

    /**
     * 获取所有提醒（按分钟数升序）
     */
    suspend fun getAllReminders(): List<BlacklistReminderEntity> {
        return withContext(Dispatchers.IO) {
            reminderDao.getAll()
        }
    }

    /**
     * 获取所有启用的提醒
     */
    suspend fun getEnabledReminders(): List<BlacklistReminderEntity> {
        return withContext(Dispatchers.IO) {
            reminderDao.getEnabled()
        }
    }

    /**
     * 根据分钟数获取提醒
     */
    suspend fun getReminderByMinutes(minutes: Int): BlacklistReminderEntity? {
        return withContext(Dispatchers.IO) {
            reminderDao.findByMinutes(minutes)
        }
    }

    /**
     * 插入或更新提醒
     */
    suspend fun insertOrUpdate(reminder: BlacklistReminderEntity) {
        withContext(Dispatchers.IO) {
            // The minute count acts as the unique key. For example, saving a 10-minute reminder
            // when row id 3 already holds 10 minutes copies id 3 onto it and updates that row,
            // rather than inserting a duplicate.
            val existing = reminderDao.findByMinutes(reminder.minutes)
            if (existing != null) {
                reminderDao.update(reminder.copy(id = existing.id))
            } else {
                reminderDao.insert(reminder)
            }
        }
    }

    /**
     * 删除提醒
     */
    suspend fun deleteReminder(reminder: BlacklistReminderEntity) {
        withContext(Dispatchers.IO) {
            // Only the id is used for deletion; the entity's other fields are ignored.
            reminderDao.deleteById(reminder.id)
        }
    }

    /**
     * 更新提醒状态
     */
    suspend fun toggleEnabled(id: Int, isEnabled: Boolean) {
        withContext(Dispatchers.IO) {
            reminderDao.setEnabled(id, isEnabled)
        }
    }

    /**
     * 初始化预设提醒
     */
    suspend fun initPresetReminders() {
        withContext(Dispatchers.IO) {
            // 默认5分钟提醒
            if (reminderDao.findByMinutes(5) == null) {
                reminderDao.insert(BlacklistReminderEntity(5, isPreset = true).copy(isEnabled = true))
            }
            // 默认15分钟提醒
            if (reminderDao.findByMinutes(15) == null) {
                reminderDao.insert(BlacklistReminderEntity(15, isPreset = true).copy(isEnabled = true))
            }
        }
    }
}
