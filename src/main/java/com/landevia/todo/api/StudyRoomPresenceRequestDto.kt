/*
 * Carries a single required boolean, active, with no default value.
 */
package com.landevia.todo.api

data class StudyRoomPresenceRequestDto(
    val active: Boolean,
)
