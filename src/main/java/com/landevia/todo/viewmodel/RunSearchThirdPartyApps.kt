/*
 * Runs a third-party app search for the query on the IO dispatcher and publishes the matches, with
 * selectedAppsState true while it runs.
 */
package com.landevia.todo.viewmodel

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AppRestrictionViewModel.runSearchThirdPartyApps(query: String) {
    selectedAppsState.value = true
    try {
        systemAppsState.value = withContext(Dispatchers.IO) { searchThirdPartyAppsList(query) }
    } catch (e: Exception) {
        Log.e("AppRestrictionViewModel", "搜索第三方应用失败", e)
        // On error the results become empty, so earlier matches are not left on screen.
        systemAppsState.value = emptyList()
    } finally {
        selectedAppsState.value = false
    }
}
