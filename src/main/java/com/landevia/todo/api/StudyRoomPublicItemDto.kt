package com.landevia.todo.api

import h4.b_2

/**
 * Fields marked with b_2 carry that key name; their defaults let a payload omit them.
 * passwordRequired defaults to false, and the mode flags stay null when absent rather than false.
 */
data class StudyRoomPublicItemDto(
    val id: Long,
    val name: String,
    val intro: String?,
    val joinCode: String?,
    val memberCount: Int,
    val maxMembers: Int,
    @b_2("dailyMinMinutes") val dailyMinMinutes: Int? = null,
    @b_2("filterSummary") val filterSummary: String? = null,
    /** true면 비밀번호 필요 */
    @b_2("passwordRequired") val passwordRequired: Boolean = false,
    @b_2("modeOpen") val modeOpen: Boolean? = null,
    @b_2("modeSelfControl") val modeSelfControl: Boolean? = null,
    @b_2("modeImmersive") val modeImmersive: Boolean? = null,
    @b_2("includeFixedSchedule") val includeFixedSchedule: Boolean? = null,
)
