/*
 * Lists unrestricted apps, system apps included, through the repository using the application
 * context.
 */
package com.landevia.todo.viewmodel

import app.lockdown.AppInfo

internal suspend fun AppRestrictionViewModel.loadSystemAppsList(): List<AppInfo> =
    repository.getUnrestrictedApps(getApplication(), includeSystemApps = true)
