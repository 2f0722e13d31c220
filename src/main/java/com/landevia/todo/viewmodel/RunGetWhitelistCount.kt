/*
 * Reads the whitelist count once and passes it to the callback.
 */
package com.landevia.todo.viewmodel

internal suspend fun AppRestrictionViewModel.runGetWhitelistCount(callback: (Int) -> Unit) {
    callback(repository.getWhitelistCountOnce())
}
