package app.ui

import android.view.View
import com.bumptech.glide.c_2
import com.landevia.todo.R
import com.landevia.todo.ThemeSettingsFragment

class ThemeSettingsClickListener(val fragment: ThemeSettingsFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Mode 0 makes one navigation call; every other mode opens the accent picker action with
        // no arguments or options.
        when (mode) {
            0 -> c_2.u(fragment).m()
            else -> c_2.u(fragment).k(R.id.action_nav_theme_settings_to_nav_theme_accent_pick, null, null)
        }
    }
}
