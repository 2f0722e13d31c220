/*
 * Lists the five tab destination ids and sends tab navigation through
 * MainTabHostFragment.navigateToTab.
 */
package navigation

import androidx.navigation.NavController
import com.landevia.todo.MainTabHostFragment
import com.landevia.todo.R

/**
 * The bottom bar's tab destinations, and navigation to a tab as the bar does it.
 */
object NavigationHelper {
    val tabIds = setOf(R.id.nav_home, R.id.nav_todo, R.id.nav_habit, R.id.nav_statistics, R.id.nav_mine)

    fun navigate(navController: NavController, destinationId: Int) =
        MainTabHostFragment.navigateToTab(navController, destinationId)

    /**
     * Behaves the same as navigate.
     */
    fun navigateTo(navController: NavController, destinationId: Int) = navigate(navController, destinationId)
}
