/*
 * Describes one focus preset keyed by clientId, with the same settings fields as the preset that
 * has an id.
 */
package com.landevia.todo.api

data class FocusPresetUploadItem(
    val clientId: Long?,
    val serverId: Long? = null,
    val name: String?,
    val focusDuration: Int?,
    val loopCount: Int?,
    val restInterval: Int?,
    val restPermissionWhitelist: Boolean?,
    val sortOrder: Int?,
    val showOnHome: Boolean?,
    val createdAt: Long?
)
