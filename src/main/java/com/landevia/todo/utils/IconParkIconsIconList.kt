/*
 * Supplies the fixed catalogue of selectable icons as ordered pairs of a string id and a drawable
 * resource id.
 */
package com.landevia.todo.utils

import com.landevia.todo.R

/**
 * The list is a Function0, so callers get it by invoking the object, and each call builds a new
 * list.
 */
internal object IconParkIconsIconList : Function0<List<Pair<String, Int>>> {
    /**
     * There are 28 entries, kept in the order written. Every id string and every drawable appears
     * once, so turning this list into a map in either direction keeps all entries.
     */
    override fun invoke(): List<Pair<String, Int>> = listOf(
        "exercise" to R.drawable.ic_iconpark_exercise,
        "water" to R.drawable.ic_iconpark_water,
        "sleep" to R.drawable.ic_iconpark_sleep,
        "meditation" to R.drawable.ic_iconpark_meditation,
        "candle" to R.drawable.ic_iconpark_candle,
        "sunrise" to R.drawable.ic_iconpark_sunrise,
        "walk" to R.drawable.ic_iconpark_walk,
        "apple" to R.drawable.ic_iconpark_apple,
        "weight" to R.drawable.ic_iconpark_weight,
        "heartbeat" to R.drawable.ic_iconpark_heartbeat,
        "book" to R.drawable.ic_iconpark_book,
        "english" to R.drawable.ic_iconpark_english,
        "code" to R.drawable.ic_iconpark_code,
        "notebook" to R.drawable.ic_iconpark_notebook,
        "calculator" to R.drawable.ic_iconpark_calculator,
        "laptop" to R.drawable.ic_iconpark_laptop,
        "editor" to R.drawable.ic_iconpark_editor,
        "timer" to R.drawable.ic_iconpark_timer,
        "check" to R.drawable.ic_iconpark_check,
        "trend_up" to R.drawable.ic_iconpark_trend_up,
        "briefcase" to R.drawable.ic_iconpark_briefcase,
        "target" to R.drawable.ic_iconpark_target,
        "clean" to R.drawable.ic_iconpark_clean,
        "piano" to R.drawable.ic_iconpark_piano,
        "palette" to R.drawable.ic_iconpark_palette,
        "gamepad" to R.drawable.ic_iconpark_gamepad,
        "heart" to R.drawable.ic_iconpark_heart,
        "smile" to R.drawable.ic_iconpark_smile
    )
}
