package prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's shared settings store (theme mode and accent palette). */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
