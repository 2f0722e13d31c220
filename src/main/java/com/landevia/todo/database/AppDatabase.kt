/*
 * Declares the database's DAO accessors and keeps one process-wide instance of it, built on the
 * first getInstance call. Callers never construct it themselves: getInstance reads the shared
 * INSTANCE field, and only when that is null takes the companion's lock, builds the database under
 * a fixed file name and stores it. The companion holds forty-two migration and account-deletion
 * objects, created when the companion is initialized, and all of them are handed to the builder in
 * that single build.
 */
package com.landevia.todo.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.todo.account.AccountDeletionViewModel
import app.todo.schema.DatabaseMigration
import app.todo.dao.*

abstract class AppDatabase : RoomDatabase() {

    // Each accessor is abstract and gets its body from the subclass, which caches the DAO it
    // returns. challengeSeasonDao and challengeCheckinDao share the return type ChallengeDao, so
    // callers cannot tell them apart by type alone.
    abstract fun todoDao(): TodoDao
    abstract fun todoSeriesDao(): TodoSeriesDao
    abstract fun todoInstanceDao(): TodoInstanceDao
    abstract fun habitDao(): HabitDao
    abstract fun habitCheckInDao(): HabitCheckInRecordDaoImpl
    abstract fun pointEventDao(): PointEventDao
    abstract fun lockdownRecordDao(): LockdownDao
    abstract fun focusPresetDao(): FocusPresetDao
    abstract fun appRestrictionDao(): AppRestrictionDao
    abstract fun appUsageStatsDao(): HabitStatsDaoImpl
    abstract fun userPointsDao(): UserPointsDao
    abstract fun userCardDao(): UserCardDao
    abstract fun userActivityLogDao(): ActivityLogDao
    abstract fun cardPriceConfigDao(): CardPriceConfigDao
    abstract fun blacklistReminderDao(): BlacklistReminderDaoImpl
    abstract fun pendingDeletionDao(): PendingDeletionDao
    abstract fun challengeSeasonDao(): ChallengeDao
    abstract fun challengeCheckinDao(): ChallengeDao
    abstract fun localEventDao(): LocalEventDao
    abstract fun lockSessionDao(): LockSessionRecordDao
    abstract fun scheduleDao(): ScheduleDaoImpl

    companion object {
        /**
         * Volatile so the unlocked first read in getInstance sees an instance that another thread
         * stored under the lock. The field is public and mutable, so any code that sets it to null
         * makes the next getInstance call build a fresh database.
         */
        @Volatile
        @JvmField
        var INSTANCE: AppDatabase? = null

        /** The app's one database, built on first use with every migration declared below. */
        @JvmStatic
        fun getInstance(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            // Second null check under the lock: if two threads both saw null above, the first
            // builds and stores the database, and the second enters afterwards and returns that
            // one instead of building another. The application context is used so the long-lived
            // singleton holds no Activity. The fields named below are declared after this method
            // but are already set when it runs, because every companion initializer completes
            // before any companion function can be called.
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "landevia_todo.db")
                .addMigrations(
                    MIGRATION_1, MIGRATION_2, MIGRATION_3, MIGRATION_4, MIGRATION_5, MIGRATION_6, MIGRATION_7, MIGRATION_8,
                    MIGRATION_9, MIGRATION_10, MIGRATION_11, MIGRATION_12, MIGRATION_13, MIGRATION_14, MIGRATION_15,
                    MIGRATION_16, MIGRATION_17, MIGRATION_18, MIGRATION_19, MIGRATION_20, MIGRATION_21, MIGRATION_22,
                    MIGRATION_23, MIGRATION_24, MIGRATION_25, MIGRATION_26, MIGRATION_27, MIGRATION_28, MIGRATION_29,
                    ACCOUNT_DELETION_0, ACCOUNT_DELETION_1, ACCOUNT_DELETION_2, ACCOUNT_DELETION_3, ACCOUNT_DELETION_4,
                    ACCOUNT_DELETION_5, ACCOUNT_DELETION_6, ACCOUNT_DELETION_7, ACCOUNT_DELETION_8, ACCOUNT_DELETION_9,
                    ACCOUNT_DELETION_10, ACCOUNT_DELETION_11, ACCOUNT_DELETION_12,
                )
                .build()
                .also { INSTANCE = it }
        }

        // Each instance is selected by the index passed to its constructor
        @JvmField
        val MIGRATION_11 = DatabaseMigration(11)

        @JvmField
        val MIGRATION_22 = DatabaseMigration(22)

        /**
         * The ACCOUNT_DELETION fields use a different class from the MIGRATION fields, yet they go
         * into the same addMigrations call, with indexes 0 to 12.
         */
        @JvmField
        val ACCOUNT_DELETION_3 = AccountDeletionViewModel(3)

        @JvmField
        val ACCOUNT_DELETION_7 = AccountDeletionViewModel(7)

        @JvmField
        val ACCOUNT_DELETION_8 = AccountDeletionViewModel(8)

        @JvmField
        val ACCOUNT_DELETION_9 = AccountDeletionViewModel(9)

        @JvmField
        val ACCOUNT_DELETION_10 = AccountDeletionViewModel(10)

        @JvmField
        val ACCOUNT_DELETION_11 = AccountDeletionViewModel(11)

        @JvmField
        val ACCOUNT_DELETION_12 = AccountDeletionViewModel(12)

        @JvmField
        val MIGRATION_1 = DatabaseMigration(1)

        @JvmField
        val MIGRATION_2 = DatabaseMigration(2)

        @JvmField
        val MIGRATION_3 = DatabaseMigration(3)

        /**
         * This is the only entry built with a second constructor argument; the others pass just
         * their index.
         */
        @JvmField
        val MIGRATION_4 = DatabaseMigration(4, 0)

        @JvmField
        val MIGRATION_5 = DatabaseMigration(5)

        @JvmField
        val MIGRATION_8 = DatabaseMigration(8)

        @JvmField
        val MIGRATION_9 = DatabaseMigration(9)

        @JvmField
        val MIGRATION_10 = DatabaseMigration(10)

        @JvmField
        val MIGRATION_12 = DatabaseMigration(12)

        @JvmField
        val MIGRATION_13 = DatabaseMigration(13)

        @JvmField
        val MIGRATION_14 = DatabaseMigration(14)

        @JvmField
        val MIGRATION_15 = DatabaseMigration(15)

        @JvmField
        val MIGRATION_16 = DatabaseMigration(16)

        @JvmField
        val MIGRATION_17 = DatabaseMigration(17)

        @JvmField
        val MIGRATION_18 = DatabaseMigration(18)

        /**
         * Declaration order does not matter to the build, because getInstance names each field
         * explicitly, in numeric order.
         */
        @JvmField
        val MIGRATION_7 = DatabaseMigration(7)

        @JvmField
        val MIGRATION_6 = DatabaseMigration(6)

        @JvmField
        val MIGRATION_19 = DatabaseMigration(19)

        @JvmField
        val MIGRATION_20 = DatabaseMigration(20)

        @JvmField
        val MIGRATION_25 = DatabaseMigration(25)

        @JvmField
        val MIGRATION_26 = DatabaseMigration(26)

        @JvmField
        val MIGRATION_27 = DatabaseMigration(27)

        @JvmField
        val MIGRATION_28 = DatabaseMigration(28)

        @JvmField
        val MIGRATION_29 = DatabaseMigration(29)

        @JvmField
        val ACCOUNT_DELETION_0 = AccountDeletionViewModel(0)

        @JvmField
        val ACCOUNT_DELETION_1 = AccountDeletionViewModel(1)

        @JvmField
        val ACCOUNT_DELETION_2 = AccountDeletionViewModel(2)

        @JvmField
        val ACCOUNT_DELETION_5 = AccountDeletionViewModel(5)

        @JvmField
        val ACCOUNT_DELETION_6 = AccountDeletionViewModel(6)

        @JvmField
        val ACCOUNT_DELETION_4 = AccountDeletionViewModel(4)

        @JvmField
        val MIGRATION_24 = DatabaseMigration(24)

        @JvmField
        val MIGRATION_23 = DatabaseMigration(23)

        @JvmField
        val MIGRATION_21 = DatabaseMigration(21)
    }
}
