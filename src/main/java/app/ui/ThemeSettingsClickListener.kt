/*
 * Handles clicks on the theme settings screen through the fragment's NavController. Mode 0 goes up
 * one destination, and any other mode opens the accent picker with no arguments or options.
 */
package app.ui

import android.view.View
import androidx.navigation.fragment.findNavController
import com.landevia.todo.R
import com.landevia.todo.ThemeSettingsFragment

class ThemeSettingsClickListener(val fragment: ThemeSettingsFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> fragment.findNavController().navigateUp()
            else -> fragment.findNavController().navigate(R.id.action_nav_theme_settings_to_nav_theme_accent_pick, null, null)
        }
    }
}
