package com.landevia.todo.api

/** 更新自习室设置。 */
data class StudyRoomUpdateRequestDto(
    val name: String? = null,
    val intro: String? = null,
    val isPublic: Boolean? = null,
    val password: String? = null,
    val clearPassword: Boolean? = null,
    val maxMembers: Int? = null,
    val dailyMinMinutes: Int? = null,
    val clearDailyMinMinutes: Boolean? = null,
    val modeOpen: Boolean? = null,
    val modeSelfControl: Boolean? = null,
    val modeImmersive: Boolean? = null,
    val includeFixedSchedule: Boolean? = null
)
