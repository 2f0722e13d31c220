/*
 * Nullable focus settings, loop count and whitelist flag, plus an updatedAt value held as Long.
 */
package com.landevia.todo.api

data class FocusConfigDownloadItem(
    val focusDuration: Int?,
    val loopCount: Int?,
    val restInterval: Int?,
    val restPermissionWhitelist: Boolean?,
    val updatedAt: Long?
)
