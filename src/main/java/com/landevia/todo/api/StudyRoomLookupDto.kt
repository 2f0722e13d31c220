package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

/**
 * Fields after full default to null, so a payload missing them still builds this object. Each
 * carries SerializedName with its own property name; nothing shown sets those keys differently.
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
    @field:SerializedName("dailyMinMinutes")
    val dailyMinMinutes: Int? = null,
    @field:SerializedName("filterSummary")
    val filterSummary: String? = null,
    @field:SerializedName("modeOpen")
    val modeOpen: Boolean? = null,
    @field:SerializedName("modeSelfControl")
    val modeSelfControl: Boolean? = null,
    @field:SerializedName("modeImmersive")
    val modeImmersive: Boolean? = null,
    @field:SerializedName("includeFixedSchedule")
    val includeFixedSchedule: Boolean? = null,
)
