/*
 * Data-access classes, one per table except ChallengeDao, which spans three. Each wraps a Rows
 * helper that maps entities to the table's columns by position and runs SQL on the Room database.
 * Reads suspend through Rows.list, first, long and query. Writes go through insert, update, delete
 * and exec, each in its own Room transaction, so LiveData from live reruns afterwards. Arguments
 * are bound to ? placeholders, and IN lists get one placeholder per element. Constructing a DAO
 * with the database is the only setup its methods need.
 */
package app.todo.dao

import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import com.landevia.todo.model.AppRestrictionEntity
import com.landevia.todo.model.BlacklistReminderEntity
import com.landevia.todo.model.CardPriceConfigEntity
import com.landevia.todo.model.ChallengeCheckinEntity
import com.landevia.todo.model.ChallengeRegistrationEntity
import com.landevia.todo.model.ChallengeSeasonEntity
import com.landevia.todo.model.FocusPresetEntity
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.model.LocalEventEntity
import com.landevia.todo.model.LockDownRecordEntity
import com.landevia.todo.model.LockSessionEntity
import com.landevia.todo.model.PendingDeletionEntity
import com.landevia.todo.model.PointEventEntity
import com.landevia.todo.model.TodoEntity
import com.landevia.todo.model.UserActivityLog
import com.landevia.todo.model.UserCardEntity
import com.landevia.todo.model.UserPointsEntity

/** DAOs of the tables whose first-commit DAO classes survive only as constructors or SQL. */
class TodoDao(db: RoomDatabase) {
    val rows = Rows(db, "todos", TodoEntity::class.java)
    suspend fun insert(todo: TodoEntity) = rows.insert(todo)
    suspend fun update(todo: TodoEntity) = rows.update(todo)
    suspend fun delete(todo: TodoEntity) = rows.delete(todo)
    suspend fun getAll(): List<TodoEntity> = rows.list("SELECT * FROM todos ORDER BY date ASC")
}

/**
 * Soft delete is kept in deleted_at. The list queries and countActiveAmountHabitsDirect skip rows
 * where it is set, but the lookups by id, server_id and sync_client_id still return those rows.
 */
class HabitDao(db: RoomDatabase) {
    val rows = Rows(db, "habits", HabitEntity::class.java)
    /**
     * Built once with the DAO; Room's invalidation tracker reruns it after any Rows write to the
     * habits table.
     */
    val allHabits = rows.live("SELECT * FROM habits WHERE (deleted_at IS NULL) ORDER BY createdAt ASC")
    suspend fun getAllHabits(): List<HabitEntity> = rows.list("SELECT * FROM habits WHERE (deleted_at IS NULL) ORDER BY createdAt ASC")
    suspend fun getHabitById(id: Int): HabitEntity? = rows.first("SELECT * FROM habits WHERE id = ?", id)
    /**
     * A null serverId binds NULL, and server_id = NULL is never true in SQL, so null always
     * returns no habit.
     */
    suspend fun getHabitByServerId(serverId: String?): HabitEntity? = rows.first("SELECT * FROM habits WHERE server_id = ? LIMIT 1", serverId)
    suspend fun getHabitBySyncClientId(syncClientId: Long): HabitEntity? = rows.first("SELECT * FROM habits WHERE sync_client_id = ? LIMIT 1", syncClientId)
    /**
     * Returns rows with sync_status 1, oldest update first; countPendingSync counts that status
     * without excluding soft-deleted rows.
     */
    suspend fun getPendingSyncHabits(): List<HabitEntity> =
        rows.list("SELECT * FROM habits WHERE sync_status = 1 AND (deleted_at IS NULL) ORDER BY updated_at ASC")
    /**
     * A row qualifies when it changed after timestamp or still has sync_status 1, so with
     * timestamp 1000 a row updated at 500 with status 1 is still included.
     */
    suspend fun getHabitsUpdatedAfter(timestamp: Long): List<HabitEntity> =
        rows.list("SELECT * FROM habits WHERE (deleted_at IS NULL) AND (updated_at > ? OR sync_status = 1) ORDER BY updated_at ASC", timestamp)
    suspend fun getSoftDeletedHabits(): List<HabitEntity> = rows.list("SELECT * FROM habits WHERE deleted_at IS NOT NULL")
    /**
     * COUNT(*) always yields one non-null row; the Long result is narrowed to Int.
     */
    suspend fun countPendingSync(): Int = rows.long("SELECT COUNT(*) FROM habits WHERE sync_status = 1").toInt()
    suspend fun countActiveAmountHabitsDirect(): Int = rows.long("SELECT COUNT(*) FROM habits WHERE habitType = ? AND (deleted_at IS NULL)", "amount").toInt()
    /**
     * The replacing insert deletes a conflicting row and writes a new one, whereas saveHabit and
     * upsert update that row in place.
     */
    suspend fun insert(habit: HabitEntity): Long = rows.insert(habit)
    /**
     * saveHabit and upsert do the same thing. A new key is inserted and its rowid returned; an
     * existing key is updated and its first key value returned.
     */
    suspend fun saveHabit(habit: HabitEntity): Long = rows.upsert(habit)
    suspend fun upsert(habit: HabitEntity): Long = rows.upsert(habit)
    suspend fun update(habit: HabitEntity) = rows.update(habit)
    suspend fun delete(habit: HabitEntity) = rows.delete(habit)
}

class PointEventDao(db: RoomDatabase) {
    val rows = Rows(db, "point_events", PointEventEntity::class.java)
    suspend fun insert(event: PointEventEntity): Long = rows.insert(event)
    /**
     * Newest first by createdAt; SQLite treats a negative LIMIT as no limit.
     */
    suspend fun getRecentPointEvents(limit: Int): List<PointEventEntity> = rows.list("SELECT * FROM point_events ORDER BY createdAt DESC LIMIT ?", limit)
    /**
     * Both bounds are inclusive, so an event dated exactly end is included.
     */
    suspend fun getRecordsInRange(start: Long, end: Long): List<PointEventEntity> =
        rows.list("SELECT * FROM point_events WHERE date >= ? AND date <= ? ORDER BY date ASC", start, end)
    /**
     * SUM over no matching rows is NULL, which Rows.long turns into 0; the sum is narrowed to Int.
     */
    suspend fun getTotalPoints(start: Long, end: Long): Int = rows.long("SELECT SUM(points) FROM point_events WHERE date >= ? AND date <= ?", start, end).toInt()
    /**
     * Removes every event with that sourceId and returns how many were deleted.
     */
    suspend fun deleteBySource(sourceId: Int) = rows.exec("DELETE FROM point_events WHERE sourceId = ?", sourceId)
}

class LockdownDao(db: RoomDatabase) {
    val rows = Rows(db, "lockdown_records", LockDownRecordEntity::class.java)
    /**
     * CONFLICT_ABORT makes an insert with an existing key fail, instead of replacing the stored
     * record as the other DAOs' inserts do.
     */
    suspend fun insert(record: LockDownRecordEntity): Long = rows.insert(record, SQLiteDatabase.CONFLICT_ABORT)
    suspend fun update(record: LockDownRecordEntity) = rows.update(record)
    suspend fun delete(record: LockDownRecordEntity) = rows.delete(record)
    suspend fun findByServerId(serverId: String?): LockDownRecordEntity? = rows.first("SELECT * FROM lockdown_records WHERE server_id = ? LIMIT 1", serverId)
    suspend fun findBySyncClientId(syncClientId: Long): LockDownRecordEntity? =
        rows.first("SELECT * FROM lockdown_records WHERE sync_client_id = ? LIMIT 1", syncClientId)
    suspend fun findUnsyncedFrom(fromTime: Long): List<LockDownRecordEntity> =
        rows.list("SELECT * FROM lockdown_records WHERE server_id IS NULL AND startAt >= ? ORDER BY startAt ASC", fromTime)
    /**
     * Counts by loading every row that findUnsyncedFrom returns, so it always agrees with that
     * list.
     */
    suspend fun countUnsyncedSince(fromTime: Long): Int = findUnsyncedFrom(fromTime).size
    /** Records overlapping the half-open range [fromTime, toTime). */
    suspend fun findOverlapping(fromTime: Long, toTime: Long): List<LockDownRecordEntity> =
        rows.list("SELECT * FROM lockdown_records WHERE endAt > ? AND startAt < ? ORDER BY startAt ASC", fromTime, toTime)
    /**
     * Builds one ? per source, so three sources give IN (?,?,?), bound in list order after
     * fromTime and toTime. An empty list gives IN (), which SQLite accepts and which matches
     * nothing.
     */
    suspend fun findOverlappingInSources(fromTime: Long, toTime: Long, sources: List<String>): List<LockDownRecordEntity> =
        rows.list(
            "SELECT * FROM lockdown_records WHERE endAt > ? AND startAt < ? AND source IN (" + sources.joinToString(",") { "?" } + ") ORDER BY startAt ASC",
            fromTime, toTime, *sources.toTypedArray(),
        )

    /** Records of the given sources (all sources when null) that start within the days startDate..endDate (yyyy-MM-dd), keyed by their day. */
    suspend fun recordsByDay(startDate: String, endDate: String, sources: List<String>?): List<Pair<String, LockDownRecordEntity>> {
        // Parses and formats in the DateUtils zone, so the day keys agree with its date strings.
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).apply { timeZone = app.lockdown.DateUtils.timeZone }
        val from = fmt.parse(startDate)?.time ?: return emptyList()
        // to is the midnight after endDate, so the range runs from startDate 00:00 up to, but not
        // including, 00:00 the day after endDate; equal start and end dates cover one 24-hour day.
        val to = (fmt.parse(endDate)?.time ?: return emptyList()) + 24L * 60 * 60 * 1000
        // The overlap query also returns records that began before from and ran into the range.
        // The filter keeps only those that start inside it, and each is keyed by its own start
        // day.
        return (if (sources == null) findOverlapping(from, to) else findOverlappingInSources(from, to, sources)).filter { it.startAt in from until to }
            .map { fmt.format(java.util.Date(it.startAt)) to it }
    }
    /**
     * Records of 30 and 45 minutes give a total of 75, a count of 2 and an average of 37.5. With
     * no records the average is 0.0 rather than a division by zero.
     */
    suspend fun getLockDownStatsSummary(startDate: String, endDate: String, sources: List<String>?): LockdownSummary {
        val records = recordsByDay(startDate, endDate, sources).map { it.second }
        val minutes = records.sumOf { it.duration }
        return LockdownSummary(if (records.isEmpty()) 0.0 else minutes.toDouble() / records.size, minutes, records.size, records.sumOf { it.unlockCount })
    }
    /**
     * Sums durations per start day, in order of first appearance, which is start order; days
     * without records are absent rather than 0.
     */
    suspend fun getDailyLockdownFocusMinutes(startDate: String, endDate: String, sources: List<String>?): List<DailyMinutes> =
        recordsByDay(startDate, endDate, sources).groupBy({ it.first }, { it.second.duration }).map { (day, m) -> DailyMinutes(day, m.sum()) }
    /**
     * Counts distinct start days, so two records on one day count once.
     */
    suspend fun countDaysWithFocusRecords(startDate: String, endDate: String, sources: List<String>?): Int =
        recordsByDay(startDate, endDate, sources).map { it.first }.distinct().size
    /** Day (yyyy-MM-dd) of the earliest of the n latest records; today when there are none. */
    suspend fun getEarliestNHabitDates(n: Int): String {
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).apply { timeZone = app.lockdown.DateUtils.timeZone }
        // With fewer than n records this is just the oldest record overall; an n of 0 returns no
        // rows, which gives today.
        val start = rows.list("SELECT * FROM lockdown_records ORDER BY startAt DESC LIMIT ?", n).lastOrNull()?.startAt
        return fmt.format(java.util.Date(start ?: System.currentTimeMillis()))
    }
}

class FocusPresetDao(db: RoomDatabase) {
    val rows = Rows(db, "focus_presets", FocusPresetEntity::class.java)
    /**
     * Ordered by sortOrder, with ties broken by creation time; reruns after any write to
     * focus_presets.
     */
    val allPresets = rows.live("SELECT * FROM focus_presets ORDER BY sortOrder ASC, createdAt ASC")
    suspend fun getAllPresets(): List<FocusPresetEntity> = rows.list("SELECT * FROM focus_presets ORDER BY sortOrder ASC, createdAt ASC")
    suspend fun getById(id: Int): FocusPresetEntity? = rows.first("SELECT * FROM focus_presets WHERE id = ?", id)
    suspend fun getByServerId(serverId: String?): FocusPresetEntity? = rows.first("SELECT * FROM focus_presets WHERE server_id = ? LIMIT 1", serverId)
    suspend fun insert(preset: FocusPresetEntity): Long = rows.insert(preset)
    suspend fun update(preset: FocusPresetEntity) = rows.update(preset)
    suspend fun delete(preset: FocusPresetEntity) = rows.delete(preset)
    /**
     * Two separate statements, each in its own transaction: calling clearShowOnHome and then
     * setShowOnHome leaves only that preset flagged.
     */
    suspend fun clearShowOnHome() = rows.exec("UPDATE focus_presets SET showOnHome = 0")
    suspend fun setShowOnHome(id: Int) = rows.exec("UPDATE focus_presets SET showOnHome = 1 WHERE id = ?", id)
}

class AppRestrictionDao(db: RoomDatabase) {
    val rows = Rows(db, "app_restrictions", AppRestrictionEntity::class.java)
    /**
     * Returns a new LiveData on every call rather than one shared property.
     */
    fun getAllRestrictions() = rows.live("SELECT * FROM app_restrictions ORDER BY createdAt DESC")
    suspend fun getAllRestrictionsSync(): List<AppRestrictionEntity> = rows.list("SELECT * FROM app_restrictions ORDER BY createdAt DESC")
    suspend fun getByListType(listType: Int): List<AppRestrictionEntity> = rows.list("SELECT * FROM app_restrictions WHERE listType = ?", listType)
    /**
     * The replacing insert is what makes this insert-or-update: a row with the same key is deleted
     * and written again.
     */
    suspend fun insertOrUpdate(entity: AppRestrictionEntity): Long = rows.insert(entity)
    suspend fun update(entity: AppRestrictionEntity) = rows.update(entity)
    suspend fun delete(entity: AppRestrictionEntity) = rows.delete(entity)
    suspend fun updateDailyLimit(id: Int, minutes: Int) = rows.exec("UPDATE app_restrictions SET dailyLimitMinutes = ? WHERE id = ?", minutes, id)
    suspend fun deleteById(id: Int) = rows.exec("DELETE FROM app_restrictions WHERE id = ?", id)
    suspend fun deleteByPackageAndList(packageName: String, listType: Int) =
        rows.exec("DELETE FROM app_restrictions WHERE packageName = ? AND listType = ?", packageName, listType)
    suspend fun deleteByListType(listType: Int) = rows.exec("DELETE FROM app_restrictions WHERE listType = ?", listType)
    /**
     * Deletes only within listType; with an empty packages list, IN () matches nothing.
     */
    suspend fun deletePackages(listType: Int, packages: List<String>) = rows.exec(
        "DELETE FROM app_restrictions WHERE listType = ? AND packageName IN (" + packages.joinToString(",") { "?" } + ")",
        listType, *packages.toTypedArray(),
    )
    suspend fun deleteAll() = rows.exec("DELETE FROM app_restrictions")
}

/**
 * Every method works on one balance row, the one with id 1.
 */
class UserPointsDao(db: RoomDatabase) {
    val rows = Rows(db, "user_points", UserPointsEntity::class.java)
    suspend fun get(): UserPointsEntity? = rows.first("SELECT * FROM user_points WHERE id = 1")
    /**
     * INSERT OR IGNORE creates row 1 with 0 points only when it is missing, so repeated calls keep
     * an existing balance. The UPDATE methods below change nothing and return 0 until this row
     * exists.
     */
    suspend fun ensureRow(now: Long) = rows.exec("INSERT OR IGNORE INTO user_points (id, totalPoints, updatedAt) VALUES (1, 0, ?)", now)
    suspend fun setPoints(points: Int, now: Long) = rows.exec("UPDATE user_points SET totalPoints = ?, updatedAt = ? WHERE id = 1", points, now)
    /**
     * Adding and deducting each compute the new total inside one UPDATE statement, with no
     * separate read of the balance.
     */
    suspend fun addPoints(points: Int, now: Long) = rows.exec("UPDATE user_points SET totalPoints = totalPoints + ?, updatedAt = ? WHERE id = 1", points, now)
    suspend fun deductPoints(points: Int, now: Long) = rows.exec("UPDATE user_points SET totalPoints = totalPoints - ?, updatedAt = ? WHERE id = 1", points, now)
    suspend fun deleteAll() = rows.exec("DELETE FROM user_points")
}

class UserCardDao(db: RoomDatabase) {
    val rows = Rows(db, "user_cards", UserCardEntity::class.java)
    suspend fun insert(card: UserCardEntity): Long = rows.insert(card)
    suspend fun update(card: UserCardEntity) = rows.update(card)
    /**
     * A card is usable when it is unused, not flagged expired, and has either no expireAt or one
     * after now, so expireAt equal to now is excluded. Oldest cards come first.
     */
    suspend fun getUsableCards(now: Long): List<UserCardEntity> =
        rows.list("SELECT * FROM user_cards WHERE isUsed = 0 AND isExpired = 0 AND (expireAt IS NULL OR expireAt > ?) ORDER BY createdAt ASC", now)
    /**
     * A null lockSessionId stores NULL.
     */
    suspend fun markUsed(id: Int, usedAt: Long, lockSessionId: Int?) =
        rows.exec("UPDATE user_cards SET isUsed = 1, usedAt = ?, lockSessionId = ? WHERE id = ?", usedAt, lockSessionId, id)
    /**
     * Flags unused cards whose expireAt is at or before now, the same boundary getUsableCards
     * excludes; cards without expireAt are never flagged.
     */
    suspend fun expireCards(now: Long) = rows.exec("UPDATE user_cards SET isExpired = 1 WHERE isUsed = 0 AND expireAt IS NOT NULL AND expireAt <= ?", now)
}

class ActivityLogDao(db: RoomDatabase) {
    val rows = Rows(db, "user_activity_logs", UserActivityLog::class.java)
    suspend fun saveUserActivityLog(log: UserActivityLog): Long = rows.insert(log)
    suspend fun getUnsynced(): List<UserActivityLog> = rows.list("SELECT * FROM user_activity_logs WHERE syncStatus = 0 ORDER BY clientTimestamp ASC")
    /**
     * Sets status 1 and stores the server time, for one log at a time.
     */
    suspend fun markSynced(id: Long, serverTimestamp: Long) = rows.exec("UPDATE user_activity_logs SET syncStatus = 1, serverTimestamp = ? WHERE id = ?", serverTimestamp, id)
    /**
     * Only rows with status 1 are pruned, so logs still at status 0 are kept however old they are.
     */
    suspend fun deleteSyncedBefore(time: Long) = rows.exec("DELETE FROM user_activity_logs WHERE syncStatus = 1 AND clientTimestamp < ?", time)
}

class CardPriceConfigDao(db: RoomDatabase) {
    val rows = Rows(db, "card_price_config", CardPriceConfigEntity::class.java)
    suspend fun getAll(): List<CardPriceConfigEntity> = rows.list("SELECT * FROM card_price_config ORDER BY card_type ASC")
    suspend fun getByType(cardType: Int): CardPriceConfigEntity? = rows.first("SELECT * FROM card_price_config WHERE card_type = ?", cardType)
    /**
     * This is the replacing insert, not Rows.upsert: an existing row with the same key is deleted
     * and written again.
     */
    suspend fun upsert(config: CardPriceConfigEntity): Long = rows.insert(config)
}

class BlacklistReminderDaoImpl(db: RoomDatabase) {
    val rows = Rows(db, "blacklist_reminders", BlacklistReminderEntity::class.java)
    suspend fun getAll(): List<BlacklistReminderEntity> = rows.list("SELECT * FROM blacklist_reminders ORDER BY minutes ASC")
    /**
     * Without ORDER BY, LIMIT 1 returns any one match when several reminders share a minutes
     * value.
     */
    suspend fun findByMinutes(minutes: Int): BlacklistReminderEntity? = rows.first("SELECT * FROM blacklist_reminders WHERE minutes = ? LIMIT 1", minutes)
    suspend fun getEnabled(): List<BlacklistReminderEntity> = rows.list("SELECT * FROM blacklist_reminders WHERE isEnabled = 1 ORDER BY minutes ASC")
    suspend fun insert(reminder: BlacklistReminderEntity): Long = rows.insert(reminder)
    suspend fun update(reminder: BlacklistReminderEntity) = rows.update(reminder)
    /**
     * SimpleSQLiteQuery binds the Boolean as 1 or 0.
     */
    suspend fun setEnabled(id: Int, enabled: Boolean) = rows.exec("UPDATE blacklist_reminders SET isEnabled = ? WHERE id = ?", enabled, id)
    suspend fun deleteById(id: Int) = rows.exec("DELETE FROM blacklist_reminders WHERE id = ?", id)
    suspend fun deleteAll() = rows.exec("DELETE FROM blacklist_reminders")
}

class LockSessionRecordDao(db: RoomDatabase) {
    val rows = Rows(db, "lock_sessions", LockSessionEntity::class.java)
    suspend fun insert(session: LockSessionEntity): Long = rows.insert(session)
    suspend fun update(session: LockSessionEntity) = rows.update(session)
    suspend fun getById(id: Int): LockSessionEntity? = rows.first("SELECT * FROM lock_sessions WHERE id = ?", id)
    suspend fun getAllSessions(): List<LockSessionEntity> = rows.list("SELECT * FROM lock_sessions ORDER BY startTime DESC")
    /**
     * Both times must match exactly, to the millisecond.
     */
    suspend fun findBySessionTimes(startTime: Long, endTime: Long): LockSessionEntity? =
        rows.first("SELECT * FROM lock_sessions WHERE startTime = ? AND endTime = ? LIMIT 1", startTime, endTime)
    suspend fun finishSession(id: Int, endTime: Long, actualMinutes: Int, completed: Boolean) =
        rows.exec("UPDATE lock_sessions SET endTime = ?, actualDurationMinutes = ?, isCompleted = ? WHERE id = ?", endTime, actualMinutes, completed, id)
    /**
     * Sets isUnlocked and the card id; UserCardDao.markUsed stores the reverse link, from card to
     * session.
     */
    suspend fun unlockWithCard(id: Int, endTime: Long, cardId: Int) =
        rows.exec("UPDATE lock_sessions SET endTime = ?, isUnlocked = 1, unlockCardId = ? WHERE id = ?", endTime, cardId, id)
    /**
     * Adds to the stored total instead of replacing it: 5 and then 3 add 8 minutes in all.
     */
    suspend fun updatePausedMinutes(id: Int, minutes: Int) = rows.exec("UPDATE lock_sessions SET totalPausedMinutes = totalPausedMinutes + ? WHERE id = ?", minutes, id)
    suspend fun updateLoopState(id: Int, currentLoop: Int, isResting: Boolean, restStartTime: Long?) =
        rows.exec("UPDATE lock_sessions SET currentLoop = ?, isResting = ?, restStartTime = ? WHERE id = ?", currentLoop, isResting, restStartTime, id)
    suspend fun deleteById(id: Int) = rows.exec("DELETE FROM lock_sessions WHERE id = ?", id)
    /**
     * Rows whose endTime is NULL are kept, since NULL < time is never true.
     */
    suspend fun deleteOlderThan(time: Long) = rows.exec("DELETE FROM lock_sessions WHERE endTime < ?", time)
    suspend fun deleteAll() = rows.exec("DELETE FROM lock_sessions")
}

class PendingDeletionDao(db: RoomDatabase) {
    val rows = Rows(db, "pending_deletions", PendingDeletionEntity::class.java)
    suspend fun insertPendingDeletion(deletion: PendingDeletionEntity): Long = rows.insert(deletion)
    suspend fun getAll(): List<PendingDeletionEntity> = rows.list("SELECT * FROM pending_deletions")
    /**
     * Reads only the clientId column, with its own cursor loop instead of the entity mapping.
     */
    suspend fun getPendingIds(entityType: String): List<Long> =
        rows.query("SELECT clientId FROM pending_deletions WHERE entityType = ?", entityType) { c -> ArrayList<Long>().also { while (c.moveToNext()) it += c.getLong(0) } }
    suspend fun countPendingDeletions(): Int = rows.long("SELECT COUNT(*) FROM pending_deletions").toInt()
    /**
     * Removes the rows with that clientId, whatever their entityType.
     */
    suspend fun deleteByClientId(clientId: Long) = rows.exec("DELETE FROM pending_deletions WHERE clientId = ?", clientId)
}

/**
 * The three helpers share one database; cleanupBefore uses seasons only for its transaction and
 * its statement runner.
 */
class ChallengeDao(db: RoomDatabase) {
    val seasons = Rows(db, "challenge_seasons", ChallengeSeasonEntity::class.java)
    val registrations = Rows(db, "challenge_registrations", ChallengeRegistrationEntity::class.java)
    val checkins = Rows(db, "challenge_checkins", ChallengeCheckinEntity::class.java)
    /**
     * Writes the whole list in one transaction, using the replacing insert.
     */
    suspend fun upsertSeasons(list: List<ChallengeSeasonEntity>) = seasons.insertAll(list)
    suspend fun upsertRegistration(registration: ChallengeRegistrationEntity) = registrations.insert(registration)
    suspend fun upsertCheckins(list: List<ChallengeCheckinEntity>) = checkins.insertAll(list)
    suspend fun getSeasons(): List<ChallengeSeasonEntity> = seasons.list("SELECT * FROM challenge_seasons ORDER BY startDate DESC")
    suspend fun getRegistration(userId: Long, seasonId: Long): ChallengeRegistrationEntity? =
        registrations.first("SELECT * FROM challenge_registrations WHERE userId = ? AND seasonId = ? LIMIT 1", userId, seasonId)
    suspend fun getCheckins(registrationId: Long): List<ChallengeCheckinEntity> =
        checkins.list("SELECT * FROM challenge_checkins WHERE registrationId = ? ORDER BY checkinDate ASC", registrationId)
    /** Drops cached rows synced before [time]; check-ins of a dropped registration go with it. */
    suspend fun cleanupBefore(time: Long) = seasons.write {
        // Each table is filtered by its own syncedAt column, check-ins first, all in one
        // transaction. The result is the total number of rows removed from the three tables.
        listOf("challenge_checkins", "challenge_registrations", "challenge_seasons").sumOf { seasons.execNow("DELETE FROM $it WHERE syncedAt < ?", arrayOf(time)) }
    }
}

class LocalEventDao(db: RoomDatabase) {
    val rows = Rows(db, "local_events", LocalEventEntity::class.java)
    suspend fun insert(event: LocalEventEntity): Long = rows.insert(event)
    suspend fun getAllEvents(): List<LocalEventEntity> = rows.list("SELECT * FROM local_events ORDER BY createdAt ASC")
    suspend fun getUnsyncedEvents(syncStatus: Int = 0): List<LocalEventEntity> =
        rows.list("SELECT * FROM local_events WHERE syncStatus = ? ORDER BY createdAt ASC", syncStatus)
    suspend fun countPendingSyncStatus(syncStatus: Int): Int = rows.long("SELECT COUNT(*) FROM local_events WHERE syncStatus = ?", syncStatus).toInt()
    /** Ids of events still pending (status [pending]) or synced (status [synced]) since [since]. */
    suspend fun findIdsToSync(pending: Int, synced: Int, since: Long): List<String> =
        rows.query("SELECT id FROM local_events WHERE syncStatus = ? OR (syncStatus = ? AND createdAt >= ?)", pending, synced, since) { c ->
            ArrayList<String>().also { while (c.moveToNext()) it += c.getString(0) }
        }
    /**
     * The status binds first and the ids follow in order, so ids a and b give IN (?,?); an empty
     * list matches nothing.
     */
    suspend fun setSyncStatus(ids: List<String>, syncStatus: Int) =
        rows.exec("UPDATE local_events SET syncStatus = ? WHERE id IN (" + ids.joinToString(",") { "?" } + ")", syncStatus, *ids.toTypedArray())
}
