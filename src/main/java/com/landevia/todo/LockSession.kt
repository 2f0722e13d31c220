/*
 * Saves and restores a running focus session through the "focus_config" preferences.
 * saveSessionStart writes the timing state together with a copy of the preset's fields.
 * Constants.getFocusPresetFromPrefs rebuilds the preset from those same keys, so key names must
 * match on both sides. loadWhitelist and loadBlacklist read app restriction rows by list type 0 or
 * 1 and reduce them to sets of package names, so duplicate rows collapse.
 */
package com.landevia.todo

import android.content.Context
import android.content.SharedPreferences
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.FocusPresetEntity

/** Stores the running focus in "focus_config" so LockActivity can restore it after being recreated. */
fun saveSessionStart(
    context: Context, preset: FocusPresetEntity, remainingMs: Long, totalMs: Long, sessionStartMs: Long,
    segmentStartMs: Long, currentLoop: Int, totalRestMs: Long, isRest: Boolean
) {
    // One editor writes every key in a single apply, which commits asynchronously. The segment end
    // is stored as absolute wall-clock time: at now = 1,000,000 with 300,000 ms remaining it
    // stores 1,300,000, so time that passes while the activity is gone still counts.
    context.getSharedPreferences("focus_config", Context.MODE_PRIVATE).edit()
        .putBoolean("lock_session_active", true)
        .putString("lock_session_mode", if (isRest) "rest" else "focus")
        .putLong("lock_session_segment_end_ms", System.currentTimeMillis() + remainingMs)
        .putLong("lock_session_planned_segment_ms", totalMs)
        .putLong("lock_session_start_ms", sessionStartMs)
        .putLong("lock_current_segment_start_ms", segmentStartMs)
        .putInt("lock_current_loop", currentLoop)
        .putLong("lock_total_rest_ms", totalRestMs)
        .putInt("preset_id", preset.id)
        .putString("preset_name", preset.name)
        .putInt("focus_duration", preset.focusDuration)
        .putInt("loop_count", preset.loopCount)
        .putInt("rest_interval", preset.restInterval)
        .putBoolean("rest_permission_whitelist", preset.restPermissionWhitelist)
        .putBoolean("show_on_home", preset.showOnHome)
        .apply()
}

/**
 * Each missing key falls back on its own: id 0, the name 专注, 25 minutes, 1 loop, 5 minutes of
 * rest, and both flags false. The lock_session_* timing keys are not read here.
 */
object Constants {
    /** The preset saved by [saveSessionStart], or a single 25-minute focus when none was saved. */
    fun getFocusPresetFromPrefs(prefs: SharedPreferences) = FocusPresetEntity(
        id = prefs.getInt("preset_id", 0),
        name = prefs.getString("preset_name", null) ?: "专注",
        focusDuration = prefs.getInt("focus_duration", 25),
        loopCount = prefs.getInt("loop_count", 1),
        restInterval = prefs.getInt("rest_interval", 5),
        restPermissionWhitelist = prefs.getBoolean("rest_permission_whitelist", false),
        showOnHome = prefs.getBoolean("show_on_home", false)
    )
}

/** Packages on the whitelist (app_restrictions listType 0). */
suspend fun loadWhitelist(context: Context): Set<String> =
    AppDatabase.getInstance(context).appRestrictionDao().getByListType(0).map { it.packageName }.toSet()

/** Packages on the entertainment blacklist (listType 1). */
suspend fun loadBlacklist(context: Context): Set<String> =
    AppDatabase.getInstance(context).appRestrictionDao().getByListType(1).map { it.packageName }.toSet()
