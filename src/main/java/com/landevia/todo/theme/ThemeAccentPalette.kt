/*
 * Maps each accent palette to its stored id, color, label and theme overlay. The companion reads
 * the stored id from ThemeSettings to find the current palette. It then applies that palette's
 * overlay to an activity or resolves its accent color.
 */
package com.landevia.todo.theme

import android.app.Activity
import android.content.Context
import androidx.core.content.ContextCompat
import com.landevia.todo.R
import com.landevia.todo.data.ThemeSettings

/**
 * The accent palettes a user can pick; the stored palette id (ThemeSettings) selects one, and its
 * theme overlay is applied to each activity before its views are made.
 */
enum class ThemeAccentPalette(val id: String, val colorRes: Int, val labelRes: Int, val themeRes: Int) {
    JADE("jade", R.color.accent_jade, R.string.theme_accent_jade, R.style.ThemeOverlay_LandeViaToDo_Jade),
    OCEAN("ocean", R.color.accent_ocean, R.string.theme_accent_ocean, R.style.ThemeOverlay_LandeViaToDo_Ocean),
    SUNSET("sunset", R.color.accent_sunset, R.string.theme_accent_sunset, R.style.ThemeOverlay_LandeViaToDo_Sunset),
    VIOLET("violet", R.color.accent_violet, R.string.theme_accent_violet, R.style.ThemeOverlay_LandeViaToDo_Violet);

    companion object {
        /**
         * Built once in declaration order, so listings show jade, ocean, sunset, violet.
         */
        val all: List<ThemeAccentPalette> = values().toList()

        /** Unknown or missing ids fall back to the default palette, jade. */
        fun fromId(id: String?): ThemeAccentPalette = all.firstOrNull { it.id == id } ?: JADE

        fun current(context: Context): ThemeAccentPalette = fromId(ThemeSettings.getAccentPaletteId(context))

        fun applyTheme(activity: Activity) {
            // Passing true forces the overlay's attributes over the base theme; views inflated
            // before this call keep their old colors.
            activity.theme.applyStyle(current(activity).themeRes, true)
        }

        fun accentColor(context: Context): Int = ContextCompat.getColor(context, current(context).colorRes)
    }
}
