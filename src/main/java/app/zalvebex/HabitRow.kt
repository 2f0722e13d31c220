package app.zalvebex

/** One row of the habit list: a section [Header] or a [Habit]. */
sealed class HabitRow
