/*
 * Gives every Context a preferences DataStore that persists under the name notification_settings.
 */
package app.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.notificationSettingsDataStore: DataStore<Preferences> by preferencesDataStore("notification_settings")
