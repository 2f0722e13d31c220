/*
 * Body for creating a study room; intro, password, member cap and daily minimum are nullable.
 */
package com.landevia.todo.api

data class StudyRoomCreateRequestDto(
    val name: String,
    val intro: String?,
    val isPublic: Boolean,
    val password: String?,
    val maxMembers: Int?,
    val dailyMinMinutes: Int?,
    val modeOpen: Boolean,
    val modeSelfControl: Boolean,
    val modeImmersive: Boolean,
    val includeFixedSchedule: Boolean
)
