/*
 * Keeps the host's tab selection in step with navigation: every destination id goes to
 * setSelectedTab, but lastTabId is updated and the server event-id check runs only when that id
 * differs from the stored one.
 */
package app.ui

import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.landevia.todo.MainTabHostFragment
import com.landevia.todo.sync.SyncManager

class DestinationChangeHandler(val host: MainTabHostFragment) {
    fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination
    ) {
        val destinationId = destination.id
        host.setSelectedTab(destinationId)
        // Sync only when the tab actually changes.
        if (destinationId != host.lastTabId) {
            host.lastTabId = destinationId
            SyncManager.checkEventIdsWithServer()
        }
    }
}
