/*
 * Result of the create-eligibility check, with focus minutes set against the requirement.
 */
package com.landevia.todo.api

data class StudyRoomCreateEligibilityDto(
    val eligible: Boolean,
    val totalFocusMinutes: Int,
    val requiredMinutes: Int
)
