package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.LandeViaApplication
import com.landevia.todo.api.CheckInResponse
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.utils.SyncClientIdUtil
import app.todo.dao.DeletionDaoHolder
import app.todo.dao.HabitCheckInRecordDaoImpl
import app.todo.dao.SimpleItemBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 习惯打卡 ViewModel
 */
class HabitViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast assumes the manifest application class is LandeViaApplication; any other Application
     * fails here with ClassCastException.
     */
    private val database: AppDatabase = (application as LandeViaApplication).getDatabase()
    private val habitDao: SimpleItemBinding = database.getActivityLogDao()
    private val habitDaoAlt: HabitCheckInRecordDaoImpl = database.getPointsDao()

    /**
     * The result is discarded, so this call has effect only through whatever getHabitDao does on
     * the database.
     */
    init {
        database.getHabitDao()
    }

    private val habitRecordDao: DeletionDaoHolder = database.getCheckInDao()

    // 防抖配置
    private val debounceDelayMillis = 2000L // 2秒防抖延迟
    private var debounceJob: Job? = null

    val habits: LiveData<List<HabitEntity>> = habitDao.getAllActive()

    private fun getClientId(habit: HabitEntity): Long {
        return habit.clientId ?: SyncClientIdUtil.getOrCreateClientId(
            getApplication<Application>(),
            habit.id,
            habit.createdAt
        )
    }

    /**
     * Each call cancels the pending job and restarts the two-second wait, so a burst of edits
     * leaves one timer running; the job only waits.
     */
    private fun scheduleDebouncedSync() {
        debounceJob?.cancel()
        debounceJob = viewModelScope.launch(Dispatchers.IO) {
            delay(debounceDelayMillis)
        }
    }

    /**
     * 将 "HH:mm" 格式的时间转换为分钟数，无法解析时返回 0
     */
    private fun parseTimeToMinutes(time: String?): Int {
        // Any malformed input gives 0, so "abc" and "00:00" cannot be told apart. Ranges are not
        // checked: "25:90" gives 1590.
        if (time.isNullOrEmpty()) return 0
        val parts = time.split(":")
        if (parts.size != 2) return 0
        val hours = parts[0].toIntOrNull() ?: return 0
        val minutes = parts[1].toIntOrNull() ?: return 0
        return hours * 60 + minutes
    }

    // ==================== 打卡相关操作 ====================

    /**
     * 习惯打卡
     */
    fun checkIn(date: String, habitId: Int, callback: (Result<CheckInResponse>) -> Unit) {
        // The network call runs on IO and the callback always runs on Main, whether the call
        // succeeds, fails or throws.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.getCheckInApi().checkIn(
                    habitId = habitId
                )
                withContext(Dispatchers.Main) {
                    // A success flag with null data is reported as a failure, so the callback
                    // never gets a null response.
                    if (response.isSuccess && response.data != null) {
                        callback(Result.success(response.data!!))
                    } else {
                        callback(Result.failure(Exception(response.message ?: "打卡失败")))
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback(Result.failure(e))
                }
            }
        }
    }

    /**
     * 取消打卡
     */
    fun cancelCheckIn(recordId: Int, callback: (Result<Unit>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.getCheckInApi().cancelCheckIn(recordId = recordId)
                withContext(Dispatchers.Main) {
                    if (response.isSuccess) {
                        callback(Result.success(Unit))
                    } else {
                        callback(Result.failure(Exception(response.message ?: "取消失败")))
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback(Result.failure(e))
                }
            }
        }
    }

    fun delete(habit: HabitEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            // The sync is scheduled only after the DAO call returns; if the DAO throws, no sync is
            // scheduled.
            habitDao.delete(habit)
            scheduleDebouncedSync()
        }
    }

    fun insert(habit: HabitEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            habitDao.insert(habit)
            scheduleDebouncedSync()
        }
    }

    fun update(habit: HabitEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            habitDao.update(habit)
            scheduleDebouncedSync()
        }
    }

}
