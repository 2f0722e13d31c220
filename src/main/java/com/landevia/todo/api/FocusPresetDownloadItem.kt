/*
 * Carries one focus preset with both an id and a clientId, plus ordering and home-visibility
 * flags; every field is nullable.
 */
package com.landevia.todo.api

data class FocusPresetDownloadItem(
    val id: Long?,
    val clientId: Long?,
    val name: String?,
    val focusDuration: Int?,
    val loopCount: Int?,
    val restInterval: Int?,
    val restPermissionWhitelist: Boolean?,
    val sortOrder: Int?,
    val showOnHome: Boolean?,
    val createdAt: Long?
)
