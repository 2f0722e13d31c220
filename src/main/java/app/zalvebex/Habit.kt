/*
 * Wraps one HabitEntity as a habit row within the HabitRow list.
 */
package app.zalvebex

import com.landevia.todo.model.HabitEntity

data class Habit(val habit: HabitEntity) : HabitRow()
