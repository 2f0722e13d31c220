/*
 * Lists the figures the statistics card can show, each with a stored key, a Chinese title and a
 * color resource; the companion gives the set shown by default.
 */
package com.landevia.todo.model

import com.landevia.todo.R

/** The figures the home tab's statistics card can show; four are shown at a time. */
enum class StatisticsType(val value: String, val title: String, val color: Int) {
    TASK_TODAY("task_today", "今日任务", R.color.primary),
    HABIT_TODAY("habit_today", "今日习惯", R.color.accent_ocean),
    FOCUS_TODAY("focus_today", "今日专注", R.color.accent_jade),
    ENTERTAINMENT_BALANCE("entertainment_balance", "娱乐余额", R.color.accent_sunset),
    ENTERTAINMENT_USED("entertainment_used", "娱乐已用", R.color.accent_violet),
    POINTS("points", "积分", R.color.primary_dark);

    companion object {
        /**
         * The default four leave out both entertainment figures.
         */
        fun defaultStatisticsTypes(): List<StatisticsType> = listOf(TASK_TODAY, HABIT_TODAY, FOCUS_TODAY, POINTS)
    }
}
