/*
 * Loads the app list that includes system apps on the IO dispatcher and stores it in view state,
 * with selectedAppsState set to true while the load runs.
 */
package com.landevia.todo.viewmodel

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AppRestrictionViewModel.runLoadSystemApps() {
    selectedAppsState.value = true
    try {
        thirdPartyAppsState.value = withContext(Dispatchers.IO) { loadSystemAppsList() }
    } catch (e: Exception) {
        Log.e("AppRestrictionViewModel", "加载系统应用失败", e)
        // A failed load leaves an empty list instead of the previous one.
        thirdPartyAppsState.value = emptyList()
    } finally {
        selectedAppsState.value = false
    }
}
