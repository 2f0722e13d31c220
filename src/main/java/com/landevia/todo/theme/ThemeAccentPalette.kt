package com.landevia.todo.theme

import android.app.Activity
import com.landevia.todo.R

/** The app's accent palette; applyTheme gives an activity the app theme before its views are made. */
class ThemeAccentPalette {
    companion object {
        fun applyTheme(activity: Activity) = activity.setTheme(R.style.Theme_LandeViaToDo)
    }
}
