/*
 * Loads the third-party app list on the IO dispatcher and stores it in view state;
 * selectedAppsState stays true until the finally block resets it, even when loading throws.
 */
package com.landevia.todo.viewmodel

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AppRestrictionViewModel.runLoadThirdPartyApps() {
    selectedAppsState.value = true
    try {
        val apps = withContext(Dispatchers.IO) { loadThirdPartyAppsList() }
        systemAppsState.value = apps
    } catch (e: Exception) {
        Log.e("AppRestrictionViewModel", "加载第三方应用失败", e)
        // A failed load leaves an empty list.
        systemAppsState.value = emptyList()
    } finally {
        selectedAppsState.value = false
    }
}
