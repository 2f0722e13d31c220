/*
 * Caches the package names of the mode 2 (blacklist) apps as the blocked set, then re-checks the
 * limit; failures are only printed.
 */
package com.landevia.todo

import com.landevia.todo.utils.AppLoader

private suspend fun LockActivity.loadBlacklistCache() {
    try {
        val apps = AppLoader.loadApps(this, 2, true)
        blockedPackages = apps.map { it.packageName }.toSet()
        checkBlacklistLimit()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
