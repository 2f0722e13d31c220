/*
 * Carries a required season id and optional device info, which defaults to null.
 */
package com.landevia.todo.api

data class CheckinRequest(
    val seasonId: Long,
    val deviceInfo: String? = null
)
