/*
 * Holds one non-null join code string, with no default value.
 */
package com.landevia.todo.api

data class StudyRoomLookupRequestDto(
    val joinCode: String,
)
