package com.landevia.todo.api

import h4.b_2

/**
 * Fields after full default to null, so a payload missing them still builds this object. Each
 * carries b_2 with its own property name; nothing shown sets those keys differently.
 */
data class StudyRoomLookupDto(
    val roomId: Long,
    val name: String,
    val intro: String?,
    val memberCount: Int,
    val maxMembers: Int,
    val passwordRequired: Boolean,
    val isPublic: Boolean,
    val full: Boolean,
    @field:b_2("dailyMinMinutes")
    val dailyMinMinutes: Int? = null,
    @field:b_2("filterSummary")
    val filterSummary: String? = null,
    @field:b_2("modeOpen")
    val modeOpen: Boolean? = null,
    @field:b_2("modeSelfControl")
    val modeSelfControl: Boolean? = null,
    @field:b_2("modeImmersive")
    val modeImmersive: Boolean? = null,
    @field:b_2("includeFixedSchedule")
    val includeFixedSchedule: Boolean? = null,
)
