/*
 * Supplies the concrete bodies for the abstract database: cached DAO accessors, the open helper,
 * the invalidation tracker and a routine that wipes every table. createOpenHelper wraps an open
 * delegate in a RoomOpenHelper built through the configured factory, and onOpened then stores the
 * opened database and starts change tracking. Each accessor builds its DAO at most once per
 * database object, using either double-checked locking on this instance or a lazy delegate, and
 * passes the database to the DAO's constructor. clearAllTables empties the same twenty-two tables
 * the tracker watches, all in one transaction, then checkpoints the log and compacts the file.
 */
package com.landevia.todo.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.todo.schema.RoomOpenDelegate
import app.todo.dao.*
import androidx.sqlite.db.SupportSQLiteDatabase
import java.util.Collections

class AppDatabase_Impl : AppDatabase() {
    @Volatile
    @JvmField
    var _todoDao: TodoDao? = null

    @Volatile
    @JvmField
    var _todoSeriesDao: TodoSeriesDao? = null

    @Volatile
    @JvmField
    var _todoInstanceDao: TodoInstanceDao? = null

    @Volatile
    @JvmField
    var _focusPresetDao: FocusPresetDao? = null

    @Volatile
    @JvmField
    var _habitCheckInDao: HabitCheckInRecordDaoImpl? = null

    @Volatile
    @JvmField
    var _habitDao: HabitDao? = null

    @Volatile
    @JvmField
    var _appRestrictionDao: AppRestrictionDao? = null

    @Volatile
    @JvmField
    var _appUsageStatsDao: HabitStatsDaoImpl? = null

    @Volatile
    @JvmField
    var _userPointsDao: UserPointsDao? = null

    @Volatile
    @JvmField
    var _userCardDao: UserCardDao? = null

    @Volatile
    @JvmField
    var _userActivityLogDao: ActivityLogDao? = null

    @Volatile
    @JvmField
    var _cardPriceConfigDao: CardPriceConfigDao? = null

    @Volatile
    @JvmField
    var _blacklistReminderDao: BlacklistReminderDaoImpl? = null

    @Volatile
    @JvmField
    var _pendingDeletionDao: PendingDeletionDao? = null

    @Volatile
    @JvmField
    var _pointEventDao: PointEventDao? = null

    @Volatile
    @JvmField
    var _lockdownRecordDao: LockdownDao? = null

    /**
     * challengeCheckinDao and challengeSeasonDao each have their own cache field, so the two
     * accessors return two distinct ChallengeDao objects even though the type is the same.
     */
    @Volatile
    @JvmField
    var _challengeCheckinDao: ChallengeDao? = null

    @Volatile
    @JvmField
    var _challengeSeasonDao: ChallengeDao? = null

    /**
     * The helper comes from the configuration's factory, so whichever factory the builder was
     * given decides the SQLite implementation. The two hex strings go to RoomOpenHelper as its
     * identity and legacy hash arguments. The delegate receives this database and two numbers.
     */
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val openDelegate = RoomOpenDelegate(this, 43, 1)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration(
                context = config.context,
                name = config.name,
                callback = RoomOpenHelper(
                    config,
                    openDelegate,
                    "2f639a512755766d2e0181ae6022a849",
                    "b17f07c4648b53416abe8d755836abef",
                ),
                useNoBackupDirectory = false,
                allowDataLossOnRecovery = false,
            ),
        )
    }

    /**
     * No shadow tables or views are registered, so the tracker watches only these twenty-two table
     * names. A table left off this list would not notify observers when it is written.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = HashMap<String, String>(0)
        val viewTables = HashMap<String, Set<String>>(0)
        return InvalidationTracker(
            this,
            shadowTablesMap,
            viewTables,
            "todos",
            "todo_series",
            "todo_instances",
            "habits",
            "habit_check_in_records",
            "point_events",
            "lockdown_records",
            "focus_presets",
            "app_restrictions",
            "app_usage_stats",
            "user_points",
            "user_cards",
            "user_activity_logs",
            "card_price_config",
            "lock_sessions",
            "blacklist_reminders",
            "lock_schedules",
            "pending_deletions",
            "local_events",
            "challenge_seasons",
            "challenge_registrations",
            "challenge_checkins",
        )
    }

    /**
     * This rejects calls from the main thread before any work starts. The whole wipe then runs on
     * the writable database.
     */
    override fun clearAllTables() {
        super.assertNotMainThread()
        val _db = openHelper.writableDatabase
        try {
            super.beginTransaction()
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
            _db.execSQL("DELETE FROM `todos`")
            _db.execSQL("DELETE FROM `todo_series`")
            _db.execSQL("DELETE FROM `todo_instances`")
            _db.execSQL("DELETE FROM `habits`")
            _db.execSQL("DELETE FROM `habit_check_in_records`")
            _db.execSQL("DELETE FROM `point_events`")
            _db.execSQL("DELETE FROM `lockdown_records`")
            _db.execSQL("DELETE FROM `focus_presets`")
            _db.execSQL("DELETE FROM `app_restrictions`")
            _db.execSQL("DELETE FROM `app_usage_stats`")
            _db.execSQL("DELETE FROM `user_points`")
            _db.execSQL("DELETE FROM `user_cards`")
            _db.execSQL("DELETE FROM `user_activity_logs`")
            _db.execSQL("DELETE FROM `card_price_config`")
            _db.execSQL("DELETE FROM `lock_sessions`")
            _db.execSQL("DELETE FROM `blacklist_reminders`")
            _db.execSQL("DELETE FROM `lock_schedules`")
            _db.execSQL("DELETE FROM `pending_deletions`")
            _db.execSQL("DELETE FROM `local_events`")
            _db.execSQL("DELETE FROM `challenge_seasons`")
            _db.execSQL("DELETE FROM `challenge_registrations`")
            _db.execSQL("DELETE FROM `challenge_checkins`")
            // This is reached only if every DELETE succeeded. If any statement throws,
            // endTransaction rolls all of them back, the tables keep their rows, and the exception
            // propagates after the finally block.
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite refuses VACUUM inside a transaction. When a caller has wrapped this call in
            // its own transaction, the compaction is skipped and the freed pages stay in the file.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * No DAO needs a type converter, so each maps to an empty list.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        // There are twenty keys for twenty-one accessors because ChallengeDao serves two of them,
        // and a hash map keeps one entry per class.
        return hashMapOf<Class<*>, List<Class<*>>>(
            TodoDao::class.java to Collections.emptyList(),
            TodoSeriesDao::class.java to Collections.emptyList(),
            TodoInstanceDao::class.java to Collections.emptyList(),
            HabitDao::class.java to Collections.emptyList(),
            HabitCheckInRecordDaoImpl::class.java to Collections.emptyList(),
            PointEventDao::class.java to Collections.emptyList(),
            LockdownDao::class.java to Collections.emptyList(),
            FocusPresetDao::class.java to Collections.emptyList(),
            AppRestrictionDao::class.java to Collections.emptyList(),
            HabitStatsDaoImpl::class.java to Collections.emptyList(),
            UserPointsDao::class.java to Collections.emptyList(),
            UserCardDao::class.java to Collections.emptyList(),
            ActivityLogDao::class.java to Collections.emptyList(),
            CardPriceConfigDao::class.java to Collections.emptyList(),
            BlacklistReminderDaoImpl::class.java to Collections.emptyList(),
            PendingDeletionDao::class.java to Collections.emptyList(),
            ChallengeDao::class.java to Collections.emptyList(),
            LocalEventDao::class.java to Collections.emptyList(),
            LockSessionRecordDao::class.java to Collections.emptyList(),
            ScheduleDaoImpl::class.java to Collections.emptyList(),
        )
    }

    /**
     * No auto-migrations or specs are declared, so every schema upgrade has to come from the
     * objects passed to addMigrations in getInstance.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = ArrayList()

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = HashSet()

    /**
     * The fast path returns the cached DAO without locking. The slow path locks on this database,
     * which every accessor shares. For example, if threads A and B both find null, A builds and
     * stores the DAO, and B then enters the lock, sees it set and returns A's object.
     */
    override fun todoDao(): TodoDao {
        if (_todoDao != null) {
            return _todoDao!!
        }
        synchronized(this) {
            if (_todoDao == null) {
                _todoDao = TodoDao(this)
            }
            return _todoDao!!
        }
    }

    override fun todoSeriesDao(): TodoSeriesDao {
        if (_todoSeriesDao != null) {
            return _todoSeriesDao!!
        }
        synchronized(this) {
            if (_todoSeriesDao == null) {
                _todoSeriesDao = TodoSeriesDao(this)
            }
            return _todoSeriesDao!!
        }
    }

    override fun todoInstanceDao(): TodoInstanceDao {
        if (_todoInstanceDao != null) {
            return _todoInstanceDao!!
        }
        synchronized(this) {
            if (_todoInstanceDao == null) {
                _todoInstanceDao = TodoInstanceDao_Impl(this)
            }
            return _todoInstanceDao!!
        }
    }

    override fun habitDao(): HabitDao {
        if (_habitDao != null) {
            return _habitDao!!
        }
        synchronized(this) {
            if (_habitDao == null) {
                _habitDao = HabitDao(this)
            }
            return _habitDao!!
        }
    }

    override fun habitCheckInDao(): HabitCheckInRecordDaoImpl {
        if (_habitCheckInDao != null) {
            return _habitCheckInDao!!
        }
        synchronized(this) {
            if (_habitCheckInDao == null) {
                _habitCheckInDao = HabitCheckInRecordDaoImpl(this)
            }
            return _habitCheckInDao!!
        }
    }

    override fun pointEventDao(): PointEventDao {
        if (_pointEventDao != null) {
            return _pointEventDao!!
        }
        synchronized(this) {
            if (_pointEventDao == null) {
                _pointEventDao = PointEventDao(this)
            }
            return _pointEventDao!!
        }
    }

    override fun lockdownRecordDao(): LockdownDao {
        if (_lockdownRecordDao != null) {
            return _lockdownRecordDao!!
        }
        synchronized(this) {
            if (_lockdownRecordDao == null) {
                _lockdownRecordDao = LockdownDao(this)
            }
            return _lockdownRecordDao!!
        }
    }

    override fun focusPresetDao(): FocusPresetDao {
        if (_focusPresetDao != null) {
            return _focusPresetDao!!
        }
        synchronized(this) {
            if (_focusPresetDao == null) {
                _focusPresetDao = FocusPresetDao(this)
            }
            return _focusPresetDao!!
        }
    }

    override fun appRestrictionDao(): AppRestrictionDao {
        if (_appRestrictionDao != null) {
            return _appRestrictionDao!!
        }
        synchronized(this) {
            if (_appRestrictionDao == null) {
                _appRestrictionDao = AppRestrictionDao(this)
            }
            return _appRestrictionDao!!
        }
    }

    override fun appUsageStatsDao(): HabitStatsDaoImpl {
        if (_appUsageStatsDao != null) {
            return _appUsageStatsDao!!
        }
        synchronized(this) {
            if (_appUsageStatsDao == null) {
                _appUsageStatsDao = HabitStatsDaoImpl(this)
            }
            return _appUsageStatsDao!!
        }
    }

    override fun userPointsDao(): UserPointsDao {
        if (_userPointsDao != null) {
            return _userPointsDao!!
        }
        synchronized(this) {
            if (_userPointsDao == null) {
                _userPointsDao = UserPointsDao(this)
            }
            return _userPointsDao!!
        }
    }

    override fun userCardDao(): UserCardDao {
        if (_userCardDao != null) {
            return _userCardDao!!
        }
        synchronized(this) {
            if (_userCardDao == null) {
                _userCardDao = UserCardDao(this)
            }
            return _userCardDao!!
        }
    }

    override fun userActivityLogDao(): ActivityLogDao {
        if (_userActivityLogDao != null) {
            return _userActivityLogDao!!
        }
        synchronized(this) {
            if (_userActivityLogDao == null) {
                _userActivityLogDao = ActivityLogDao(this)
            }
            return _userActivityLogDao!!
        }
    }

    override fun cardPriceConfigDao(): CardPriceConfigDao {
        if (_cardPriceConfigDao != null) {
            return _cardPriceConfigDao!!
        }
        synchronized(this) {
            if (_cardPriceConfigDao == null) {
                _cardPriceConfigDao = CardPriceConfigDao(this)
            }
            return _cardPriceConfigDao!!
        }
    }

    override fun blacklistReminderDao(): BlacklistReminderDaoImpl {
        if (_blacklistReminderDao != null) {
            return _blacklistReminderDao!!
        }
        synchronized(this) {
            if (_blacklistReminderDao == null) {
                _blacklistReminderDao = BlacklistReminderDaoImpl(this)
            }
            return _blacklistReminderDao!!
        }
    }

    override fun pendingDeletionDao(): PendingDeletionDao {
        if (_pendingDeletionDao != null) {
            return _pendingDeletionDao!!
        }
        synchronized(this) {
            if (_pendingDeletionDao == null) {
                _pendingDeletionDao = PendingDeletionDao(this)
            }
            return _pendingDeletionDao!!
        }
    }

    override fun challengeSeasonDao(): ChallengeDao {
        if (_challengeSeasonDao != null) {
            return _challengeSeasonDao!!
        }
        synchronized(this) {
            if (_challengeSeasonDao == null) {
                _challengeSeasonDao = ChallengeDao(this)
            }
            return _challengeSeasonDao!!
        }
    }

    override fun challengeCheckinDao(): ChallengeDao {
        if (_challengeCheckinDao != null) {
            return _challengeCheckinDao!!
        }
        synchronized(this) {
            if (_challengeCheckinDao == null) {
                _challengeCheckinDao = ChallengeDao(this)
            }
            return _challengeCheckinDao!!
        }
    }

    /**
     * These three use lazy delegates instead of hand-written locking. Kotlin's default lazy mode
     * is synchronized, so each DAO is still built once, but the lock is held on each Lazy object
     * rather than on the database.
     */
    override fun localEventDao(): LocalEventDao = _localEventDao

    override fun lockSessionDao(): LockSessionRecordDao = _lockSessionDao

    override fun scheduleDao(): ScheduleDaoImpl = _scheduleDao

    private val _localEventDao by lazy { LocalEventDao(this) }
    private val _lockSessionDao by lazy { LockSessionRecordDao(this) }
    private val _scheduleDao by lazy { ScheduleDaoImpl(this) }

    /** Called by the open delegate once the database is open, as Room's generated onOpen does. */
    fun onOpened(db: SupportSQLiteDatabase) {
        // The database is stored first and tracking is set up next, so that any registered onOpen
        // callback sees a working database whose writes are already tracked. When no callbacks
        // were registered, the list is null and none run.
        mDatabase = db
        internalInitInvalidationTracker(db)
        mCallbacks?.forEach { it.onOpen(db) }
    }

    companion object {
        /**
         * This public integer constant holds 0 and is exposed to Java as a static field through
         * JvmField.
         */
        @JvmField
        val ZERO: Int = 0
    }
}
