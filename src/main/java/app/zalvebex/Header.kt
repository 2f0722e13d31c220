/*
 * A section header row carrying only a title, alongside Habit rows.
 */
package app.zalvebex

data class Header(val title: String) : HabitRow()
