/*
 * Room table row tying a user to a challenge season, tracking status, check-in day counts and
 * remakes with their points cost. The counters start at zero and the optional times stay null
 * until set.
 */
package com.landevia.todo.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "challenge_registrations")
data class ChallengeRegistrationEntity(
    @PrimaryKey
    val id: Long,
    val userId: Long,
    val seasonId: Long,
    val registerTime: Long,
    val registerIp: String?,
    val status: String,              // REGISTERED / ONGOING / COMPLETED / ABANDONED
    val totalCheckinDays: Int = 0,
    val consecutiveDays: Int = 0,
    val remakeCount: Int = 0,
    val remakePointsCost: Int = 0,
    val completedTime: Long? = null,
    val giveUpTime: Long? = null,
    val syncedAt: Long = System.currentTimeMillis()
) {
    /**
     * The status field should hold exactly one of these strings, since Room stores it as plain
     * text and nothing checks it.
     */
    companion object {
        const val STATUS_REGISTERED = "REGISTERED"
        const val STATUS_ONGOING = "ONGOING"
        const val STATUS_COMPLETED = "COMPLETED"
        const val STATUS_ABANDONED = "ABANDONED"
    }
}
