/*
 * Adds the selected package names to the whitelist by matching them against both loaded app lists,
 * then clears the selection and reports how many apps were added.
 */
package com.landevia.todo.viewmodel

internal suspend fun AppRestrictionViewModel.runAddSelectedToWhitelist(callback: (Int) -> Unit) {
    val selectedPackages = whitelistState.value ?: emptySet()
    // With nothing selected, the repository is not called and the callback gets 0.
    if (selectedPackages.isEmpty()) {
        callback(0)
        return
    }

    val allApps = (systemAppsState.value ?: emptyList()) + (thirdPartyAppsState.value ?: emptyList())
    // Selected names found in neither list are dropped: selecting a, b and c with only a and b
    // loaded adds two apps and reports 2.
    val appsToAdd = allApps.filter { it.packageName in selectedPackages }

    repository.addToWhitelist(appsToAdd)
    whitelistState.value = emptySet()
    callback(appsToAdd.size)
}
