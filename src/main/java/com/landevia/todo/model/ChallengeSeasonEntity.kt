/*
 * A serializable challenge season record whose type and status strings are read through boolean
 * getters. Its day helpers turn the epoch-millisecond start and end dates into 1-based day
 * numbers.
 */
package com.landevia.todo.model

import java.io.Serializable

data class ChallengeSeasonEntity(
    val id: Long,
    val challengeType: String,      // MARATHON_21 / WARMUP_7
    val seasonNo: String,
    val title: String,
    val startDate: Long,            // epoch ms
    val endDate: Long,              // epoch ms
    val status: String,             // UPCOMING / ONGOING / ENDED
    val posterUrl: String?,
    val dailyPointsRequirement: Int = 40,
    val remakePointsCost: Int = 100,
    val description: String?,
    val syncedAt: Long = System.currentTimeMillis()
): Serializable {
    companion object {
        const val TYPE_MARATHON_21 = "MARATHON_21"
        const val TYPE_WARMUP_7 = "WARMUP_7"
        const val STATUS_UPCOMING = "UPCOMING"
        const val STATUS_ONGOING = "ONGOING"
        const val STATUS_ENDED = "ENDED"
    }

    /**
     * Each flag is a plain string comparison, so an unknown type or status makes every flag false.
     */
    val isMarathon: Boolean get() = challengeType == TYPE_MARATHON_21
    val isWarmup: Boolean get() = challengeType == TYPE_WARMUP_7
    val isOngoing: Boolean get() = status == STATUS_ONGOING
    val isUpcoming: Boolean get() = status == STATUS_UPCOMING
    val isEnded: Boolean get() = status == STATUS_ENDED

    // Calculate current day (1-based; 0 before start, total days after end)
    fun getCurrentDay(): Int {
        val now = System.currentTimeMillis()
        if (now < startDate) return 0
        if (now > endDate) return getTotalDays()
        // Whole elapsed days are truncated, then one is added: 36 hours after startDate gives 1 +
        // 1, which is day 2.
        val diffDays = ((now - startDate) / (1000L * 60 * 60 * 24)).toInt() + 1
        return diffDays
    }

    // Get total days from startDate to endDate, inclusive
    fun getTotalDays(): Int {
        // Integer division drops partial days, so an endDate 20 days and 23 hours after startDate
        // still gives 20 + 1 = 21.
        val days = ((endDate - startDate) / (1000L * 60 * 60 * 24)).toInt() + 1
        return days
    }
}
