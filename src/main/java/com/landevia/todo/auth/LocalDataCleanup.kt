/*
 * Clears the current account's local state: every Room table, chosen sync-status and focus-lock
 * keys, and the whole challenge home cache. AccountLocalDataGuard runs it on the IO dispatcher
 * before a new user is bound. If the database wipe throws, it is logged and rethrown, so none of
 * the preference cleanup runs.
 */
package com.landevia.todo.auth

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.landevia.todo.database.AppDatabase

internal suspend fun clearLocalData(context: Context) {
    val appContext = context.applicationContext

    try {
        AppDatabase.getInstance(appContext).clearAllTables()
    } catch (e: Exception) {
        Log.e("AccountLocalDataGuard", "clearAllTables failed", e)
        // Rethrowing lets the caller see that the wipe failed instead of binding a new user over
        // stale data.
        throw e
    }

    // Only the named keys are removed, so other entries in these files survive; apply() writes
    // them in the background.
    appContext
        .getSharedPreferences("landevia_sync", Context.MODE_PRIVATE)
        .edit()
        .remove("last_sync_at")
        .remove("last_sync_success")
        .remove("last_sync_error")
        .apply()

    appContext
        .getSharedPreferences("focus_config", Context.MODE_PRIVATE)
        .edit()
        .remove("lock_session_active")
        .remove("lock_session_mode")
        .remove("lock_session_segment_end_ms")
        .remove("lock_session_planned_segment_ms")
        .remove("lock_session_start_ms")
        .remove("lock_current_segment_start_ms")
        .remove("lock_current_loop")
        .remove("lock_total_rest_ms")
        .apply()

    // Unlike the two files above, this cache is emptied completely.
    appContext
        .applicationContext
        .getSharedPreferences("challenge_home_cache", Context.MODE_PRIVATE)
        .edit()
        .clear()
        .apply()
}

/** Wipes the previous account's local data before another user's session is stored (off the main thread, as Room requires). */
object AccountLocalDataGuard {
    suspend fun runBeforeBindingNewUser(context: Context) = withContext(Dispatchers.IO) { clearLocalData(context) }
}
