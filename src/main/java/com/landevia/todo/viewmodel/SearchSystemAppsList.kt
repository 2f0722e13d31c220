/*
 * Searches unrestricted apps for the query, system apps included, using the application context.
 */
package com.landevia.todo.viewmodel

import app.lockdown.AppInfo

internal suspend fun AppRestrictionViewModel.searchSystemAppsList(query: String): List<AppInfo> =
    repository.searchUnrestrictedApps(getApplication(), query, includeSystemApps = true)
