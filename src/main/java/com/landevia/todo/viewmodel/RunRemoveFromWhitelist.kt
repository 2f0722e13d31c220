/*
 * Removes one package name from the whitelist through the repository.
 */
package com.landevia.todo.viewmodel

internal suspend fun AppRestrictionViewModel.runRemoveFromWhitelist(packageName: String) {
    repository.removePackageFromWhitelist(packageName)
}
