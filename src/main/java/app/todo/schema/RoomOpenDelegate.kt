/*
 * Describes every table as a compact spec string. From that spec it derives the CREATE and index
 * statements, and the TableInfo that Room compares at open. Room calls createAllTables for a new
 * file, onValidateSchema to check an existing one, and onOpen on every open. ensureSchema, run by
 * each DatabaseMigration, reuses the same Table data to add whatever an older file lacks. Rows
 * also reads these specs: it builds entities by passing column values in spec order to a
 * constructor found by those types. So a spec's column order must match the entity constructor's
 * parameter types.
 */
package app.todo.schema

import androidx.room.RoomOpenHelper
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import com.landevia.todo.database.AppDatabase_Impl

/**
 * Open delegate of [AppDatabase_Impl]: creates, drops and validates the tables below. Each table
 * lists its columns in the field order of its entity as "name type [!] [+|*]": I = INTEGER,
 * T = TEXT, ! = NOT NULL, + = auto-generated primary key, * = primary key.
 */
class RoomOpenDelegate(private val database: AppDatabase_Impl, version: Int, @Suppress("UNUSED_PARAMETER") kind: Int) :
    RoomOpenHelper.Delegate(version) {

    /**
     * Columns keep their listed order. expected() marks each one ascending.
     */
    class Index(val name: String, val unique: Boolean, val columns: List<String>)
    /**
     * Always a single column. createSql and expected() both give it ON DELETE CASCADE and ON
     * UPDATE NO ACTION, so the two agree.
     */
    class ForeignKey(val column: String, val table: String, val parentColumn: String)

    /**
     * The spec splits on commas, then on single spaces. Each column needs exactly three tokens:
     * name, type letter and flags, with "-" when there are no flags. For example, "parentId I -"
     * becomes ["parentId", "I", "-"]. The destructuring and it[2] both need that third token.
     */
    class Table(val name: String, spec: String, val indices: List<Index> = emptyList(), val foreignKeys: List<ForeignKey> = emptyList()) {
        val columns = spec.split(",").map { it.trim().split(" ") }
        val columnNames = columns.map { it[0] }
        /**
         * The first "+" column, or null. Rows.values leaves this column out when it is 0, so
         * SQLite assigns the id.
         */
        val autoKey = columns.firstOrNull { "+" in it[2] }?.get(0)
        /**
         * All "+" and "*" columns in spec order. For user_points this is [id], with autoKey null.
         */
        val keys = columns.filter { "+" in it[2] || "*" in it[2] }.map { it[0] }

        /**
         * Any type letter other than T becomes INTEGER. For user_points the result is CREATE TABLE
         * IF NOT EXISTS `user_points` (`id` INTEGER NOT NULL, `totalPoints` INTEGER NOT NULL,
         * `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`)).
         */
        val createSql: String
            get() {
                val defs = columns.map { (n, t, f) ->
                    "`$n` ${if (t == "T") "TEXT" else "INTEGER"}" + (if ("+" in f) " PRIMARY KEY AUTOINCREMENT" else "") +
                        (if ("!" in f) " NOT NULL" else "")
                }.toMutableList()
                if (autoKey == null) defs += "PRIMARY KEY(${keys.joinToString(", ") { "`$it`" }})"
                foreignKeys.forEach {
                    defs += "FOREIGN KEY(`${it.column}`) REFERENCES `${it.table}`(`${it.parentColumn}`) ON UPDATE NO ACTION ON DELETE CASCADE"
                }
                // IF NOT EXISTS lets both createAllTables and ensureSchema run against a file that
                // already has the table.
                return "CREATE TABLE IF NOT EXISTS `$name` (${defs.joinToString(", ")})"
            }

        val indexSql: List<String>
            get() = indices.map {
                "CREATE ${if (it.unique) "UNIQUE " else ""}INDEX IF NOT EXISTS `${it.name}` ON `$name` (${it.columns.joinToString(", ") { c -> "`$c`" }})"
            }

        /**
         * primaryKeyPosition is the column's 1-based place in keys, or 0 when it is not a key. The
         * default value is null. This must equal what TableInfo.read finds, or onValidateSchema
         * rejects the file.
         */
        fun expected(): TableInfo = TableInfo(
            name,
            columns.associate { (n, t, f) ->
                n to TableInfo.Column(n, if (t == "T") "TEXT" else "INTEGER", "!" in f, keys.indexOf(n) + 1, null, TableInfo.CREATED_FROM_ENTITY)
            },
            foreignKeys.map { TableInfo.ForeignKey(it.table, "CASCADE", "NO ACTION", listOf(it.column), listOf(it.parentColumn)) }.toSet(),
            indices.map { TableInfo.Index(it.name, it.unique, it.columns, it.columns.map { "ASC" }) }.toSet(),
        )
    }

    /**
     * Each table's indices are created right after the table. room_master_table then receives
     * IDENTITY_HASH, which Room checks at later opens. INSERT OR REPLACE keeps that table to one
     * row.
     */
    override fun createAllTables(db: SupportSQLiteDatabase) {
        TABLES.forEach { t ->
            db.execSQL(t.createSql)
            t.indexSql.forEach(db::execSQL)
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
    }

    /**
     * Drops only the tables listed in TABLES. Their indices go with them, and room_master_table is
     * left in place.
     */
    override fun dropAllTables(db: SupportSQLiteDatabase) {
        TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS `${it.name}`") }
    }

    override fun onCreate(db: SupportSQLiteDatabase) {}

    override fun onOpen(db: SupportSQLiteDatabase) {
        db.execSQL("PRAGMA foreign_keys = ON")
        database.onOpened(db)
    }

    override fun onPreMigrate(db: SupportSQLiteDatabase) {}

    override fun onPostMigrate(db: SupportSQLiteDatabase) {}

    /**
     * Stops at the first table whose found structure differs from the spec. The message holds both
     * structures so the mismatch can be compared.
     */
    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        for (t in TABLES) {
            val expected = t.expected()
            val found = TableInfo.read(db, t.name)
            if (expected != found) {
                return RoomOpenHelper.ValidationResult(false, "${t.name}(${t.name}).\n Expected:\n$expected\n Found:\n$found")
            }
        }
        return RoomOpenHelper.ValidationResult(true, null)
    }

    companion object {
        /**
         * Written into room_master_table by createAllTables.
         */
        const val IDENTITY_HASH = "2f639a512755766d2e0181ae6022a849"

        /**
         * Builds the index name from the table and columns. For example, idx("user_activity_logs",
         * "objectId", "objectType") gives a non-unique
         * index_user_activity_logs_objectId_objectType.
         */
        private fun idx(table: String, vararg cols: String, unique: Boolean = false) =
            Index("index_${table}_${cols.joinToString("_")}", unique, cols.toList())

        /**
         * createAllTables and ensureSchema both create tables in this list order.
         * challenge_registrations comes before challenge_checkins, which references it.
         */
        @JvmField
        val TABLES = listOf(
            Table("todos", "id I !+, title T !, priority I !, important I !, urgent I !, date I !, repeatDays T !, repeatStartDate I !, repeatEndDate I !, repeatGroupId I !, parentId I -, isCompleted I !, createdAt I !, lastModified I !"),
            Table("todo_series", "id I !+, title T !, important I !, urgent I !, repeatDays T !, repeatStartDate I !, repeatEndDate I !, createdAt I !, lastModified I !, sync_status I !, updated_at I !, server_id T -, sync_client_id I -, deleted_at I -"),
            Table("todo_instances", "id I !+, seriesId I !, date I !, isCompleted I !, createdAt I !, snapshotTitle T -, snapshotImportant I -, snapshotUrgent I -, sync_status I !, updated_at I !, server_id T -, sync_client_id I -"),
            Table(
                "habits",
                "id I !+, name T !, icon_id T !, colorHex T !, frequency T !, weeklyTarget I !, repeatDays T !, cycleLength I !, cycleConfig T -, startDate I !, endDate I !, timeWindowStart T -, timeWindowEnd T -, habitType T !, targetValue I !, unit T -, increment I !, motivation T !, reminderTimes T !, currentStreak I !, bestStreak I !, totalCheckIns I !, lastCheckInDate I -, currentValue I !, sync_status I !, updated_at I !, server_id T -, sync_client_id I -, deleted_at I -, createdAt I !",
                listOf(idx("habits", "server_id", unique = true), idx("habits", "deleted_at")),
            ),
            Table("habit_check_in_records", "id I !+, habitId I !, checkInDate I !, checkInValue I !, createdAt I !, server_id T -, sync_client_id I -, habit_name_snapshot T -"),
            Table("point_events", "id I !+, eventType T !, points I !, date I !, createdAt I !, sourceId I !", listOf(idx("point_events", "sourceId"), idx("point_events", "date"))),
            Table(
                "lockdown_records",
                "id I !+, startAt I !, endAt I !, duration I !, unlockCount I !, source T !, server_id T -, sync_client_id I -, preset_name_snapshot T -",
                listOf(idx("lockdown_records", "startAt"), idx("lockdown_records", "source"), idx("lockdown_records", "server_id"), idx("lockdown_records", "sync_client_id")),
            ),
            Table("focus_presets", "id I !+, name T !, focusDuration I !, loopCount I !, restInterval I !, restPermissionWhitelist I !, createdAt I !, sortOrder I !, showOnHome I !, server_id T -, sync_client_id I -"),
            Table("app_restrictions", "id I !+, packageName T !, appName T !, appIcon T -, listType I !, category T !, isSystemApp I !, dailyLimitMinutes I !, createdAt I !"),
            Table("app_usage_stats", "id I !+, packageName T !, date T !, usageTimeMs I !, lastUpdatedAt I !"),
            Table("user_points", "id I !*, totalPoints I !, updatedAt I !"),
            Table("user_cards", "id I !+, cardType I !, source I !, pointsCost I !, durationMinutes I !, isUsed I !, isExpired I !, expireAt I -, usedAt I -, lockSessionId I -, createdAt I !"),
            Table(
                "user_activity_logs",
                "id I !+, userId I !, actionType T !, category T !, objectId I -, objectType T -, description T -, details T -, clientTimestamp I !, serverTimestamp I -, syncStatus I !, deviceInfo T -",
                listOf(idx("user_activity_logs", "userId"), idx("user_activity_logs", "clientTimestamp"), idx("user_activity_logs", "objectId", "objectType"), idx("user_activity_logs", "category")),
            ),
            Table("card_price_config", "card_type I !*, base_price I !, current_price I !, purchase_count I !, price_multiplier I !, max_price I !, updated_at I !"),
            Table("lock_sessions", "id I !+, mode I !, focusPresetId I -, focusPresetName T -, startTime I !, endTime I -, plannedDurationMinutes I !, actualDurationMinutes I !, isCompleted I !, isUnlocked I !, unlockCardId I -, totalPausedMinutes I !, currentLoop I !, totalLoops I !, isResting I !, restStartTime I -, createdAt I !"),
            Table("blacklist_reminders", "id I !+, minutes I !, isEnabled I !, isPreset I !, createdAt I !"),
            Table("lock_schedules", "id I !+, startTime T !, endTime T !, mode I !, isEnabled I !, repeatDays T !, sortOrder I !, createdAt I !, server_id T -, sync_client_id I -"),
            Table("pending_deletions", "clientId I !*, entityType T !, serverId I -"),
            Table(
                "local_events",
                "id T !*, type T !, entityType T !, entityId T -, entityServerId T -, payload T -, createdAt I !, syncStatus I !",
                listOf(idx("local_events", "entityType", "entityId"), idx("local_events", "createdAt")),
            ),
            Table("challenge_seasons", "id I !*, challengeType T !, seasonNo T !, title T !, startDate I !, endDate I !, status T !, posterUrl T -, dailyPointsRequirement I !, remakePointsCost I !, description T -, syncedAt I !"),
            Table("challenge_registrations", "id I !*, userId I !, seasonId I !, registerTime I !, registerIp T -, status T !, totalCheckinDays I !, consecutiveDays I !, remakeCount I !, remakePointsCost I !, completedTime I -, giveUpTime I -, syncedAt I !"),
            Table(
                "challenge_checkins",
                "id I !*, registrationId I !, userId I !, seasonId I !, checkinDate I !, pointsEarned I !, checkinType T !, checkinTime I !, serverTime I !, remakePointsCost I -, deviceInfo T -, syncedAt I !",
                listOf(idx("challenge_checkins", "registrationId"), idx("challenge_checkins", "userId"), idx("challenge_checkins", "seasonId"), idx("challenge_checkins", "checkinDate")),
                listOf(ForeignKey("registrationId", "challenge_registrations", "id")),
            ),
        )

        /**
         * first throws NoSuchElementException for a name not in TABLES, so building a Rows with an
         * unknown table fails at once.
         */
        @JvmStatic
        fun table(name: String): Table = TABLES.first { it.name == name }

        /**
         * Brings an older schema to this one: creates missing tables and indices and adds missing
         * columns (NOT NULL ones with a 0 or '' default).
         */
        @JvmStatic
        fun ensureSchema(db: SupportSQLiteDatabase) {
            // Only missing tables, columns and indices are added. Existing columns keep their
            // type, nullability and key.
            for (t in TABLES) {
                val found = TableInfo.read(db, t.name).columns
                // TableInfo.read gives an empty column map for a table the file doesn't have.
                if (found.isEmpty()) {
                    db.execSQL(t.createSql)
                } else {
                    t.columns.filter { it[0] !in found }.forEach { (n, ty, f) ->
                        val type = if (ty == "T") "TEXT" else "INTEGER"
                        // SQLite rejects ADD COLUMN ... NOT NULL without a non-null default, which
                        // is why '' or 0 is supplied. A nullable column such as "deleted_at I -"
                        // in habits becomes ALTER TABLE `habits` ADD COLUMN `deleted_at` INTEGER.
                        val notNull = if ("!" in f) " NOT NULL DEFAULT ${if (ty == "T") "''" else "0"}" else ""
                        db.execSQL("ALTER TABLE `${t.name}` ADD COLUMN `$n` $type$notNull")
                    }
                }
                // Runs for tables that already existed too. IF NOT EXISTS skips indices that are
                // already there.
                t.indexSql.forEach(db::execSQL)
            }
        }
    }
}
