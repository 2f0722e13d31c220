/*
 * Bundles the settings for opening a database helper: context, optional name, callback, data-loss
 * permission and in-memory flag.
 */
package app.database

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper

class DatabaseConfig constructor(
    val context: Context,
    val name: String?,
    val callback: SupportSQLiteOpenHelper.Callback,
    val allowDataLoss: Boolean,
    val inMemory: Boolean
)
