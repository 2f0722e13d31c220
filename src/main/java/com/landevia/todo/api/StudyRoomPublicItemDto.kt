package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

/**
 * Fields marked with SerializedName carry that key name; their defaults let a payload omit them.
 * passwordRequired defaults to false, and the mode flags stay null when absent rather than false.
 */
data class StudyRoomPublicItemDto(
    val id: Long,
    val name: String,
    val intro: String?,
    val joinCode: String?,
    val memberCount: Int,
    val maxMembers: Int,
    @SerializedName("dailyMinMinutes") val dailyMinMinutes: Int? = null,
    @SerializedName("filterSummary") val filterSummary: String? = null,
    /** true면 비밀번호 필요 */
    @SerializedName("passwordRequired") val passwordRequired: Boolean = false,
    @SerializedName("modeOpen") val modeOpen: Boolean? = null,
    @SerializedName("modeSelfControl") val modeSelfControl: Boolean? = null,
    @SerializedName("modeImmersive") val modeImmersive: Boolean? = null,
    @SerializedName("includeFixedSchedule") val includeFixedSchedule: Boolean? = null,
)
