/*
 * Removes a batch of package names from the whitelist in one repository call.
 */
package com.landevia.todo.viewmodel

internal suspend fun AppRestrictionViewModel.runRemoveWhitelistPackages(packageNames: Collection<String>) {
    // An empty batch skips the repository call.
    if (packageNames.isEmpty()) return
    repository.removePackagesFromWhitelist(packageNames.toList())
}
