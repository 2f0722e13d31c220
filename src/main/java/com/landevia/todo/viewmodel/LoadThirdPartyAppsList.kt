/*
 * Lists unrestricted apps with system apps left out, passing the application context to the
 * repository.
 */
package com.landevia.todo.viewmodel

import app.lockdown.AppInfo

internal suspend fun AppRestrictionViewModel.loadThirdPartyAppsList(): List<AppInfo> =
    repository.getUnrestrictedApps(getApplication(), includeSystemApps = false)
