/*
 * Backs the app-restriction screens. It wraps an AppRestrictionRepository for the stored whitelist
 * and blacklist, keeps selector state in pairs of a writable internal LiveData and its read-only
 * public view, and stores the shared blacklist quota in private SharedPreferences. Each action
 * method only launches a coroutine in viewModelScope that calls a matching run-prefixed function,
 * so pending work stops when the view model is cleared.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.lockdown.AppInfo
import com.landevia.todo.repository.AppRestrictionRepository
import kotlinx.coroutines.launch

class AppRestrictionViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Built from the application passed in, so one repository instance lives as long as this view
     * model.
     */
    internal val repository = AppRestrictionRepository(application)

    /**
     * Holds the self-control mode's shared entertainment quota ("blacklist_shared_limit" minutes).
     */
    internal val restrictionPrefs: SharedPreferences =
        application.getSharedPreferences("app_restriction_prefs", Context.MODE_PRIVATE)

    /**
     * installedApps exposes the stored whitelist; whitelist below holds the packages picked in the
     * app selector.
     */
    val installedApps = repository.whitelist

    /** Blacklisted apps (list type 1). */
    val apps = repository.blacklist

    /**
     * Runs in viewModelScope, so a removal still in progress is cancelled if the view model is
     * cleared.
     */
    fun removeApp(packageName: String) {
        viewModelScope.launch { repository.removePackageFromBlacklist(packageName) }
    }


    /**
     * 系统应用列表
     */
    internal val systemAppsState = MutableLiveData<List<AppInfo>>()
    val systemApps: LiveData<List<AppInfo>> = systemAppsState

    /**
     * 第三方应用列表
     */
    internal val thirdPartyAppsState = MutableLiveData<List<AppInfo>>()
    val thirdPartyApps: LiveData<List<AppInfo>> = thirdPartyAppsState

    /**
     * 应用列表加载中
     */
    internal val selectedAppsState = MutableLiveData(false)
    /**
     * A Boolean flag that starts false; only the internal state is writable.
     */
    val selectedApps: LiveData<Boolean> = selectedAppsState

    /**
     * 已添加到白名单的应用的包名
     */
    internal val whitelistState = MutableLiveData<Set<String>>(emptySet())
    val whitelist: LiveData<Set<String>> = whitelistState

    /**
     * Replaces the whole set, so callers pass the full selection rather than a change. Uses value,
     * so it must be called on the main thread.
     */
    fun updateWhitelistState(packages: Set<String>) {
        whitelistState.value = packages
    }

    /**
     * Starts two independent coroutines, one per list, with no ordering between them, so either
     * list may update first.
     */
    fun updateSearchKeywordState(keyword: String) {
        searchThirdPartyApps(keyword)
        searchSystemApps(keyword)
    }

    /**
     * apply() writes asynchronously and reports no failure. The minutes are stored as given with
     * no range check, so 0 or negative values are saved too.
     */
    fun saveBlacklistSharedLimit(minutes: Int) {
        restrictionPrefs.edit().putInt("blacklist_shared_limit", minutes).apply()
    }

    /**
     * If the view model is cleared before the launched coroutine finishes, onComplete may never be
     * called.
     */
    fun addSelectedToWhitelist(onComplete: (Int) -> Unit) {
        viewModelScope.launch {
            runAddSelectedToWhitelist(onComplete)
        }
    }

    fun getWhitelistCount(callback: (Int) -> Unit) {
        viewModelScope.launch {
            runGetWhitelistCount(callback)
        }
    }

    fun loadSystemApps() {
        viewModelScope.launch {
            runLoadSystemApps()
        }
    }

    fun loadThirdPartyApps() {
        viewModelScope.launch {
            runLoadThirdPartyApps()
        }
    }

    fun removeFromWhitelist(packageName: String) {
        viewModelScope.launch {
            runRemoveFromWhitelist(packageName)
        }
    }

    fun removeWhitelistPackages(packageNames: List<String>) {
        viewModelScope.launch {
            runRemoveWhitelistPackages(packageNames)
        }
    }

    /**
     * Each call launches a new coroutine and earlier searches are not cancelled, so quick typing
     * can run several searches at once.
     */
    fun searchSystemApps(query: String) {
        viewModelScope.launch {
            runSearchSystemApps(query)
        }
    }

    fun searchThirdPartyApps(query: String) {
        viewModelScope.launch {
            runSearchThirdPartyApps(query)
        }
    }
}
