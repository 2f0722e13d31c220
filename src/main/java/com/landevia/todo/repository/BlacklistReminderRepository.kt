package com.landevia.todo.repository

import com.landevia.todo.model.BlacklistReminderEntity
import dao.BlacklistReminderDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 黑名单提醒 Repository
 */
class BlacklistReminderRepository(private val reminderDao: BlacklistReminderDao) {

    /**
     * 获取所有提醒（按分钟数升序）
     */
    suspend fun getAllReminders(): List<BlacklistReminderEntity> {
        // All DAO access is moved to the IO dispatcher, so callers may invoke these from the main
        // thread.
        return withContext(Dispatchers.IO) {
            reminderDao.getAllReminders()
        }
    }

    /**
     * 获取所有启用的提醒
     */
    suspend fun getEnabledReminders(): List<BlacklistReminderEntity> {
        return withContext(Dispatchers.IO) {
            reminderDao.getEnabledReminders()
        }
    }

    /**
     * 根据分钟数获取提醒
     */
    suspend fun getReminderByMinutes(minutes: Int): BlacklistReminderEntity? {
        return withContext(Dispatchers.IO) {
            reminderDao.getReminderByMinutes(minutes)
        }
    }

    /**
     * 插入或更新提醒
     */
    suspend fun insertOrUpdate(reminder: BlacklistReminderEntity) {
        withContext(Dispatchers.IO) {
            // Minutes acts as the natural key here: the lookup and the insert run as separate DAO
            // calls, not one atomic step, so two concurrent callers could both see null and both
            // insert.
            val existing = reminderDao.getReminderByMinutes(reminder.minutes)
            if (existing != null) {
                // Reuse the stored row's id so the update targets the existing record for this
                // minute count instead of writing a second row; the other fields come from the
                // argument.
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
            reminderDao.delete(reminder)
        }
    }

    /**
     * 更新提醒状态
     */
    suspend fun toggleEnabled(minutes: Int, isEnabled: Boolean) {
        withContext(Dispatchers.IO) {
            reminderDao.updateEnabled(minutes, isEnabled)
        }
    }

    /**
     * 初始化预设提醒
     */
    suspend fun initPresetReminders() {
        withContext(Dispatchers.IO) {
            // 默认5分钟提醒
            if (reminderDao.getReminderByMinutes(5) == null) {
                reminderDao.insert(BlacklistReminderEntity(minutes = 5, isEnabled = true))
            }
            // 默认15分钟提醒
            if (reminderDao.getReminderByMinutes(15) == null) {
                reminderDao.insert(BlacklistReminderEntity(minutes = 15, isEnabled = true))
            }
        }
    }
}
