/*
 * Mirrors the notification preferences stored in a DataStore as seven read-only StateFlows for the
 * UI, and writes changes back through NotificationSettings. Setters never assign the flows
 * themselves, so displayed values change only when the DataStore data flow emits. Changes to the
 * daily-summary and habit-window settings also trigger alarm rescheduling after the write, while
 * the do-not-disturb setters only store the value.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.landevia.todo.data.NotificationSettings
import app.settings.notificationSettingsDataStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * 通知设置 ViewModel
 */
class NotificationSettingsViewModel(application: Application) : AndroidViewModel(application) {
    
    /**
     * The application context outlives any screen, so holding it here and using it in the
     * coroutines below does not keep an Activity alive.
     */
    private val context = application.applicationContext
    
    // 每日总结开关
    private val _dailySummaryEnabledFlow = MutableStateFlow(true)
    /**
     * Each initial value equals the fallback its init collector uses, so observers see one
     * consistent value before the first emission and whenever a key is absent.
     */
    val dailySummaryEnabled: StateFlow<Boolean> = _dailySummaryEnabledFlow.asStateFlow()
    
    // 每日总结时间
    private val _dailySummaryTimeFlow = MutableStateFlow("08:00")
    val dailySummaryTime: StateFlow<String> = _dailySummaryTimeFlow.asStateFlow()
    
    // 习惯窗口开始提醒开关
    private val _habitWindowReminderEnabledFlow = MutableStateFlow(false)
    val habitWindowReminderEnabled: StateFlow<Boolean> = _habitWindowReminderEnabledFlow.asStateFlow()
    
    // 习惯窗口开始提醒提前时间（分钟）
    private val _habitWindowReminderMinutesFlow = MutableStateFlow(30)
    /**
     * Minutes before a habit window opens; 30 until a stored value arrives or when none is stored.
     */
    val habitWindowReminderMinutes: StateFlow<Int> = _habitWindowReminderMinutesFlow.asStateFlow()
    
    // 勿扰模式开关
    private val _dndEnabledFlow = MutableStateFlow(false)
    val dndEnabled: StateFlow<Boolean> = _dndEnabledFlow.asStateFlow()
    
    // 勿扰开始时间
    private val _dndStartTimeFlow = MutableStateFlow("22:00")
    val dndStartTime: StateFlow<String> = _dndStartTimeFlow.asStateFlow()
    
    // 勿扰结束时间
    private val _dndEndTimeFlow = MutableStateFlow("07:00")
    val dndEndTime: StateFlow<String> = _dndEndTimeFlow.asStateFlow()
    
    /**
     * Seven independent collectors on the same data flow, all cancelled with viewModelScope. Every
     * emission re-runs all seven maps, but a StateFlow skips assignments of an equal value, so
     * only changed settings reach observers. Example: with no stored DND start key the map yields
     * "22:00", equal to the initial value, so nothing is emitted.
     */
    init {
        // 订阅每日总结开关
        context.notificationSettingsDataStore.data
            .map { it[NotificationSettings.dailySummaryEnabledKey] ?: true }
            .onEach { _dailySummaryEnabledFlow.value = it }
            .launchIn(viewModelScope)
        
        // 订阅每日总结时间
        context.notificationSettingsDataStore.data
            .map { it[NotificationSettings.dailySummaryTimeKey] ?: "08:00" }
            .onEach { _dailySummaryTimeFlow.value = it }
            .launchIn(viewModelScope)
        
        // 订阅习惯窗口提醒开关
        context.notificationSettingsDataStore.data
            .map { it[NotificationSettings.habitWindowReminderEnabledKey] ?: false }
            .onEach { _habitWindowReminderEnabledFlow.value = it }
            .launchIn(viewModelScope)
        
        // 订阅习惯窗口提醒提前时间
        context.notificationSettingsDataStore.data
            .map { it[NotificationSettings.habitWindowReminderMinutesKey] ?: 30 }
            .onEach { _habitWindowReminderMinutesFlow.value = it }
            .launchIn(viewModelScope)
        
        // 订阅勿扰模式开关
        context.notificationSettingsDataStore.data
            .map { it[NotificationSettings.dndEnabledKey] ?: false }
            .onEach { _dndEnabledFlow.value = it }
            .launchIn(viewModelScope)
        
        // 订阅勿扰开始时间
        context.notificationSettingsDataStore.data
            .map { it[NotificationSettings.dndStartTimeKey] ?: "22:00" }
            .onEach { _dndStartTimeFlow.value = it }
            .launchIn(viewModelScope)
        
        // 订阅勿扰结束时间
        context.notificationSettingsDataStore.data
            .map { it[NotificationSettings.dndEndTimeKey] ?: "07:00" }
            .onEach { _dndEndTimeFlow.value = it }
            .launchIn(viewModelScope)
    }
    
    /**
     * 设置每日总结开关
     */
    fun setDailySummaryEnabled(enabled: Boolean) {
        // The write and rescheduling are cancelled if the ViewModel is cleared before they finish.
        viewModelScope.launch {
            // Rescheduling follows in the same coroutine, so it starts only after this call
            // returns.
            NotificationSettings.setDailySummaryEnabled(context, enabled)
            // 重新调度每日总结
            com.landevia.todo.utils.AlarmScheduler.scheduleDailySummaryIfNeeded(context)
        }
    }
    
    /**
     * 设置每日总结时间
     */
    fun setDailySummaryTime(time: String) {
        viewModelScope.launch {
            // The time string is stored as given, with no format check here.
            NotificationSettings.setDailySummaryTime(context, time)
            // 重新调度每日总结
            com.landevia.todo.utils.AlarmScheduler.scheduleDailySummaryIfNeeded(context)
        }
    }
    
    /**
     * 设置习惯窗口提醒开关
     */
    fun setHabitWindowReminderEnabled(enabled: Boolean) {
        viewModelScope.launch {
            // The branch uses the argument rather than reading the setting back, so the reminder
            // action matches the requested state before the data flow emits.
            NotificationSettings.setHabitWindowReminderEnabled(context, enabled)
            // 开启时重新调度所有习惯窗口提醒，关闭时全部取消
            if (enabled) {
                com.landevia.todo.utils.HabitWindowReminderManager.rescheduleAll(context)
            } else {
                com.landevia.todo.utils.HabitWindowReminderManager.cancelAllReminders(context)
            }
        }
    }
    
    /**
     * 设置习惯窗口提醒提前时间
     */
    fun setHabitWindowReminderMinutes(minutes: Int) {
        viewModelScope.launch {
            // Minutes are stored with no range check here, and rescheduleAll is called without
            // checking the reminder switch.
            NotificationSettings.setHabitWindowReminderMinutes(context, minutes)
            // 重新调度所有习惯窗口提醒
            com.landevia.todo.utils.HabitWindowReminderManager.rescheduleAll(context)
        }
    }
    
    /**
     * 设置勿扰模式开关
     */
    fun setDndEnabled(enabled: Boolean) {
        viewModelScope.launch {
            // Only the preference is written; no alarm is rescheduled or cancelled here.
            NotificationSettings.setDndEnabled(context, enabled)
        }
    }
    
    /**
     * 设置勿扰开始时间
     */
    fun setDndStartTime(time: String) {
        viewModelScope.launch {
            // Start and end are stored as separate strings, so a window crossing midnight such as
            // 22:00 to 07:00 gets no ordering check here.
            NotificationSettings.setDndStartTime(context, time)
        }
    }
    
    /**
     * 设置勿扰结束时间
     */
    fun setDndEndTime(time: String) {
        viewModelScope.launch {
            // Written independently; the end is not compared with the start here.
            NotificationSettings.setDndEndTime(context, time)
        }
    }
}
