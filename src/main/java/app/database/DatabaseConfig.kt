package app.database

import android.content.Context
import app.db.DatabaseCallback

/**
 * Holds the settings used to open a database: its name, callback, whether data loss is allowed,
 * and whether it lives in memory.
 */
class DatabaseConfig constructor(
    val context: Context,
    val name: String?,
    val callback: DatabaseCallback,
    val allowDataLoss: Boolean,
    val inMemory: Boolean
)
