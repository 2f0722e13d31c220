/*
 * Supplies an INSERT OR REPLACE statement and fills its placeholders from one challenge entity,
 * with the table fixed by kind: 0 for seasons, 1 for registrations, any other value for check-ins.
 * b() gives the SQL text and d() binds the values. For a given kind, the positions in d() follow
 * the column order written in b(), so adding, removing or reordering a column means editing both
 * together. Because kind is a val, the two methods always agree on the table for one adapter.
 */
package app.todo.dao

import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.ChallengeCheckinEntity
import com.landevia.todo.model.ChallengeRegistrationEntity
import com.landevia.todo.model.ChallengeSeasonEntity
import app.db.f_2
import app.database.h_2

/**
 * Upsert adapter for the challenge tables.
 * kind 0: challenge_seasons, 1: challenge_registrations, otherwise: challenge_checkins.
 */
class ChallengeUpsertAdapter(
    database: AppDatabase,
    val kind: Int,
) : f_2(database) {
    override fun b(): String = when (kind) {
        // Twelve columns and twelve placeholders; branch 0 of d() fills positions 1 to 12 in this
        // same column order.
        0 -> "INSERT OR REPLACE INTO `challenge_seasons` (`id`,`challengeType`,`seasonNo`,`title`,`startDate`,`endDate`,`status`,`posterUrl`,`dailyPointsRequirement`,`remakePointsCost`,`description`,`syncedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"
        // Thirteen placeholders, one more than the other two tables, matched by positions 1 to 13
        // in branch 1 of d().
        1 -> "INSERT OR REPLACE INTO `challenge_registrations` (`id`,`userId`,`seasonId`,`registerTime`,`registerIp`,`status`,`totalCheckinDays`,`consecutiveDays`,`remakeCount`,`remakePointsCost`,`completedTime`,`giveUpTime`,`syncedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"
        else -> "INSERT OR REPLACE INTO `challenge_checkins` (`id`,`registrationId`,`userId`,`seasonId`,`checkinDate`,`pointsEarned`,`checkinType`,`checkinTime`,`serverTime`,`remakePointsCost`,`deviceInfo`,`syncedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"
    }

    /**
     * The value is cast to the entity class of this adapter's kind, so passing a different entity
     * type throws ClassCastException instead of writing a row.
     */
    override fun d(statement: h_2, value: Any) {
        when (this.kind) {
            0 -> {
                val entity = value as ChallengeSeasonEntity
                statement.K(1, entity.id)
                statement.p(2, entity.challengeType)
                statement.p(3, entity.seasonNo)
                statement.p(4, entity.title)
                statement.K(5, entity.startDate)
                statement.K(6, entity.endDate)
                statement.p(7, entity.status)
                // Each nullable column takes the let branch when it is set and falls to x at the
                // same position when it is null, so the placeholder is filled in both cases.
                entity.posterUrl?.let {
                    statement.p(8, it)
                } ?: statement.x(8)
                statement.K(9, entity.dailyPointsRequirement)
                statement.K(10, entity.remakePointsCost)
                entity.description?.let {
                    statement.p(11, it)
                } ?: statement.x(11)
                statement.K(12, entity.syncedAt)
            }

            1 -> {
                val entity2 = value as ChallengeRegistrationEntity
                statement.K(1, entity2.id)
                statement.K(2, entity2.userId)
                statement.K(3, entity2.seasonId)
                statement.K(4, entity2.registerTime)
                entity2.registerIp?.let {
                    statement.p(5, it)
                } ?: statement.x(5)
                statement.p(6, entity2.status)
                statement.K(7, entity2.totalCheckinDays)
                statement.K(8, entity2.consecutiveDays)
                statement.K(9, entity2.remakeCount)
                statement.K(10, entity2.remakePointsCost)
                // completedTime and giveUpTime are both nullable, and each uses the same null
                // fallback at its own position.
                entity2.completedTime?.let {
                    statement.K(11, it)
                } ?: statement.x(11)
                entity2.giveUpTime?.let {
                    statement.K(12, it)
                } ?: statement.x(12)
                statement.K(13, entity2.syncedAt)
            }

            else -> {
                val entity3 = value as ChallengeCheckinEntity
                statement.K(1, entity3.id)
                statement.K(2, entity3.registrationId)
                statement.K(3, entity3.userId)
                statement.K(4, entity3.seasonId)
                statement.K(5, entity3.checkinDate)
                statement.K(6, entity3.pointsEarned)
                statement.p(7, entity3.checkinType)
                statement.K(8, entity3.checkinTime)
                statement.K(9, entity3.serverTime)
                entity3.remakePointsCost?.let {
                    // remakePointsCost is the only check-in value converted with toLong before
                    // binding; the other values pass through unchanged.
                    statement.K(10, it.toLong())
                } ?: statement.x(10)
                entity3.deviceInfo?.let {
                    statement.p(11, it)
                } ?: statement.x(11)
                statement.K(12, entity3.syncedAt)
            }
        }
    }
}
