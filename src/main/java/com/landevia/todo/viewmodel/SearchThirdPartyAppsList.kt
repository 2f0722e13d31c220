/*
 * Searches unrestricted apps for the query with system apps left out, using the application
 * context.
 */
package com.landevia.todo.viewmodel

import app.lockdown.AppInfo

internal suspend fun AppRestrictionViewModel.searchThirdPartyAppsList(query: String): List<AppInfo> =
    repository.searchUnrestrictedApps(getApplication(), query, includeSystemApps = false)
