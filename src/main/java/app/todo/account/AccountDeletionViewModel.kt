/*
 * Each instance is a one-step Room migration whose whole body is RoomOpenDelegate.ensureSchema,
 * run on the database being migrated.
 */
package app.todo.account

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.todo.schema.RoomOpenDelegate

/**
 * ACCOUNT_DELETION_n: the migrations after MIGRATION_29, from version 30 + n to 31 + n (the last
 * one reaches version 43).
 */
class AccountDeletionViewModel(val index: Int) : Migration(30 + index, 31 + index) {
    override fun migrate(db: SupportSQLiteDatabase) = RoomOpenDelegate.ensureSchema(db)
}
