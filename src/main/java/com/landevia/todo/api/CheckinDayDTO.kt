/*
 * Describes one calendar day's check-in state; only checkinType may be null.
 */
package com.landevia.todo.api

data class CheckinDayDTO(
    val date: String,
    val dayNumber: Int,
    val status: String,
    val checkinType: String?
)
