package app.todo.schema

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * MIGRATION_n: moves the schema from version n to n + 1. The steps of each version are not in the
 * sources, so each step brings the tables up to [RoomOpenDelegate]'s schema.
 */
class DatabaseMigration @JvmOverloads constructor(val index: Int, @Suppress("UNUSED_PARAMETER") variant: Int = 0) :
    Migration(index, index + 1) {
    override fun migrate(db: SupportSQLiteDatabase) = RoomOpenDelegate.ensureSchema(db)
}
