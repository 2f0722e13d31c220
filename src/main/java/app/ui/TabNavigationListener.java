/*
 * Stores the tab host fragment and the navigation controller given at construction in two public
 * final fields.
 */
package app.ui;

import com.landevia.todo.MainTabHostFragment;

public final class TabNavigationListener implements com.google.android.material.navigation.j_2 {
    public final androidx.navigation.d_2 navController;
    public final MainTabHostFragment host;

    public TabNavigationListener(MainTabHostFragment mainTabHostFragment, z0.s_2 navController) {
        this.host = mainTabHostFragment;
        this.navController = navController;
    }
}
