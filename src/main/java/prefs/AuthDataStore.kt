/*
 * Declares the DataStore backed by the auth preferences file; the delegate gives one instance per
 * process.
 */
package prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.authDataStore: DataStore<Preferences> by preferencesDataStore("auth")
