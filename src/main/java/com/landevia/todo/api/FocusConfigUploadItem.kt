/*
 * Holds one focus configuration with an update timestamp; every field is nullable.
 */
package com.landevia.todo.api

data class FocusConfigUploadItem(
    val focusDuration: Int?,
    val loopCount: Int?,
    val restInterval: Int?,
    val restPermissionWhitelist: Boolean?,
    val updatedAt: Long?
)
