/*
 * Keeps the theme mode and accent palette id as strings in a DataStore. Each value can be read
 * once, blocking with runBlocking, or as a Flow that emits again on each change.
 */
package com.landevia.todo.data

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import prefs.dataStore

object ThemeSettings {

    val themeModeKey = stringPreferencesKey("theme_mode")
    val accentPaletteIdKey = stringPreferencesKey("accent_palette_id")

    fun getAccentPaletteId(context: Context): String {
        return runBlocking {
            context.dataStore.data.first().accentPaletteId()
        }
    }

    fun getAccentPaletteIdFlow(context: Context): Flow<String> =
        context.dataStore.data.map { it.accentPaletteId() }

    fun getThemeMode(context: Context): String {
        return runBlocking {
            context.dataStore.data.first().themeMode()
        }
    }

    fun getThemeModeFlow(context: Context): Flow<String> =
        context.dataStore.data.map { it.themeMode() }

    /**
     * Any value other than light or dark, including the default follow_system, follows the system
     * setting.
     */
    fun nightMode(mode: String): Int = when (mode) {
        "light" -> AppCompatDelegate.MODE_NIGHT_NO
        "dark" -> AppCompatDelegate.MODE_NIGHT_YES
        else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    }

    suspend fun setAccentPaletteId(context: Context, accentPaletteId: String) {
        context.dataStore.edit { p ->
            p[accentPaletteIdKey] = accentPaletteId
        }
    }

    suspend fun setThemeMode(context: Context, mode: String) {
        context.dataStore.edit { p ->
            p[themeModeKey] = mode
        }
    }

    /**
     * These defaults apply when a key is absent. The blocking getters and the Flows both go
     * through these helpers, so they report the same fallback.
     */
    private fun Preferences.accentPaletteId(): String = this[accentPaletteIdKey] ?: "jade"

    private fun Preferences.themeMode(): String = this[themeModeKey] ?: "follow_system"
}
