/*
 * Holds one cell of the challenge calendar; ChallengeRepository maps any status name it does not
 * recognise to FUTURE.
 */
package com.landevia.todo.model

/** One day of a season's check-in calendar; date is the day's start in millis. */
data class CheckinDayState(val date: Long, val dayNumber: Int, val status: DayStatus) {
    enum class DayStatus { CHECKED, CHECKABLE, TODAY, MISSED, FUTURE }
}
