/*
 * Holds one study room's summary values in an immutable data class without behaviour.
 */
package com.landevia.todo.api

/**
 * Only joinPassword has a default of null; every other field, nullable ones included, must be
 * given when constructing.
 */
data class StudyRoomSummaryDto(
    val id: Long,
    val name: String,
    val intro: String?,
    val joinCode: String,
    val isPublic: Boolean,
    val passwordRequired: Boolean,
    val joinPassword: String? = null,
    val maxMembers: Int,
    val memberCount: Int,
    val dailyMinMinutes: Int?,
    val modeOpen: Boolean,
    val modeSelfControl: Boolean,
    val modeImmersive: Boolean,
    val includeFixedSchedule: Boolean,
    val filterSummary: String?,
    val myRole: String?,
    /** 방장 사용자 id (없을 수 있음) */
    val ownerUserId: Long?,
    val dissolved: Boolean?,
    val focusingCount: Int?,
)
