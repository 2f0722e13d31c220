/*
 * Body for joining a room by join code, with an optional password.
 */
package com.landevia.todo.api

data class StudyRoomJoinRequestDto(
    val joinCode: String,
    val password: String?
)
