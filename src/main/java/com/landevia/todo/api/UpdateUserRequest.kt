/*
 * Request body for the profile PATCH; every field defaults to null.
 */
package com.landevia.todo.api

data class UpdateUserRequest(
    val nickname: String? = null,
    val avatarPresetId: Int? = null,
    val avatarBgId: Int? = null,
)
