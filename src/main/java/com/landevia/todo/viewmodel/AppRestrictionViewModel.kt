package com.landevia.todo.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.repository.AppRestrictionRepository
import kotlinx.coroutines.launch

class AppRestrictionViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val repository = AppRestrictionRepository(application)

    /**
     * Opened when the ViewModel is created; nothing shown here reads it.
     */
    private val restrictionPrefs: SharedPreferences =
        application.getSharedPreferences("app_restriction_prefs", Context.MODE_PRIVATE)

    /**
     * installedApps exposes the repository whitelist, while the separate whitelist LiveData below
     * starts empty and is never updated here.
     */
    val installedApps = repository.whitelist


    /**
     * 系统应用列表
     */
    private val _systemApps = MutableLiveData<List<AppInfo>>()
    val systemApps: LiveData<List<AppInfo>> = _systemApps

    /**
     * 第三方应用列表
     */
    private val _thirdPartyApps = MutableLiveData<List<AppInfo>>()
    val thirdPartyApps: LiveData<List<AppInfo>> = _thirdPartyApps

    /**
     * 已选择加入白名单的应用列表
     */
    private val _selectedApps = MutableLiveData<List<AppInfo>>()
    val selectedApps: LiveData<List<AppInfo>> = _selectedApps

    /**
     * 已添加到白名单的应用的包名
     */
    private val _whitelist = MutableLiveData<Set<String>>(emptySet())
    val whitelist: LiveData<Set<String>> = _whitelist

    /**
     * A null selection is treated as empty, so zero is reported; the count is the number of
     * selected apps, including any already whitelisted.
     */
    fun addSelectedToWhitelist(onComplete: (Int) -> Unit) {
        viewModelScope.launch {
            val selected = _selectedApps.value.orEmpty()
            repository.addToWhitelist(selected)
            onComplete(selected.size)
        }
    }

    /**
     * The count is read inside the coroutine, so the callback runs later, never before this method
     * returns.
     */
    fun getWhitelistCount(callback: (Int) -> Unit) {
        viewModelScope.launch {
            callback(repository.getWhitelistCount())
        }
    }

    fun loadSystemApps() {
        viewModelScope.launch {
            _systemApps.value = repository.getSystemApps()
        }
    }

    fun loadThirdPartyApps() {
        viewModelScope.launch {
            _thirdPartyApps.value = repository.getThirdPartyApps()
        }
    }

    fun removeFromWhitelist(packageName: String) {
        viewModelScope.launch {
            repository.removeFromWhitelist(packageName)
        }
    }

    fun removeWhitelistPackages(packageNames: List<String>) {
        viewModelScope.launch {
            repository.removeWhitelistPackages(packageNames)
        }
    }

    /**
     * Search results replace the loaded system list; calling loadSystemApps restores the full
     * list.
     */
    fun searchSystemApps(query: String) {
        viewModelScope.launch {
            _systemApps.value = repository.searchSystemApps(query)
        }
    }

    /**
     * Search results replace the loaded third-party list in the same LiveData, so observers cannot
     * tell a search from a full load.
     */
    fun searchThirdPartyApps(query: String) {
        viewModelScope.launch {
            _thirdPartyApps.value = repository.searchThirdPartyApps(query)
        }
    }
}
