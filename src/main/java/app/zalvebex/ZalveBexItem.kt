/*
 * Carries one habit's statistics: checked date strings, completion count, total slots and
 * completion rate.
 */
package app.zalvebex

import com.landevia.todo.model.HabitEntity

data class ZalveBexItem(
    val habit: HabitEntity,
    val checkedDates: Set<String>,
    val count: Int,
    val totalSlots: Int,
    val rate: Float
)
