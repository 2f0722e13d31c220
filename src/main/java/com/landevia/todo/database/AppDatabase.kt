package com.landevia.todo.database

import androidx.room.RoomDatabase
import app.todo.account.AccountDeletionViewModel
import app.todo.dao.ActivityDao
import app.todo.dao.AppItemBinding
import app.todo.dao.AppUsageStatsDao
import app.todo.dao.BlacklistReminderDao
import app.todo.dao.ChallengeDaoHolder
import app.todo.dao.DaoHolder
import app.todo.dao.DatabaseHolder
import app.todo.dao.DeletionDaoHolder
import app.todo.dao.HabitCheckInRecordDaoImpl
import app.todo.dao.HabitStatsDaoImpl
import app.todo.dao.LockDownRecordDao
import app.todo.dao.LockSessionDao
import app.todo.dao.ScheduleDaoImpl
import app.todo.dao.SessionHolder
import app.todo.dao.SimpleItemBinding
import app.todo.dao.StyledAttributes
import app.todo.dao.TodoInstanceDao
import app.todo.dao.TodoSeriesDao
import app.todo.schema.DatabaseMigration

/**
 * Room database for the app; each abstract accessor below is implemented in AppDatabase_Impl,
 * which returns one cached DAO per database instance.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun todoDao(): DatabaseHolder
    abstract fun todoSeriesDao(): TodoSeriesDao
    abstract fun todoInstanceDao(): TodoInstanceDao
    abstract fun habitDao(): StyledAttributes
    abstract fun habitCheckInDao(): HabitCheckInRecordDaoImpl
    abstract fun pointEventDao(): ScheduleDaoImpl
    abstract fun lockdownRecordDao(): DeletionDaoHolder
    abstract fun focusPresetDao(): SimpleItemBinding
    abstract fun appRestrictionDao(): LockDownRecordDao
    abstract fun appUsageStatsDao(): AppUsageStatsDao
    abstract fun userPointsDao(): DaoHolder
    abstract fun userCardDao(): HabitStatsDaoImpl
    abstract fun userActivityLogDao(): BlacklistReminderDao
    abstract fun cardPriceConfigDao(): SessionHolder
    abstract fun blacklistReminderDao(): ActivityDao
    abstract fun pendingDeletionDao(): LockSessionDao
    abstract fun challengeSeasonDao(): ChallengeDaoHolder
    abstract fun challengeCheckinDao(): AppItemBinding

    companion object {
        /**
         * Volatile so a database built on one thread is seen fully by others that read it without
         * locking; null until something assigns it.
         */
        @Volatile
        @JvmField
        var INSTANCE: AppDatabase? = null

        // Each instance is selected by the index passed to its constructor
        @JvmField
        val MIGRATION_11 = DatabaseMigration(11)

        /**
         * Migrations are declared out of numeric order and the list skips numbers; order here has
         * no effect, since each object is chosen by its constructor index rather than by its
         * position.
         */
        @JvmField
        val MIGRATION_22 = DatabaseMigration(22)

        /**
         * The account deletion objects share one type and are told apart only by the index passed
         * in, from 0 to 12 with each used once.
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
         * This is the only migration built with a second argument; the shown code does not say
         * what the 0 selects.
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
