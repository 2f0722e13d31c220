package app.zalvebex

import com.landevia.todo.model.HabitEntity

/** An adapter told which row position was clicked. */
interface CardAdapter {
    fun onItemClick(position: Int)
}

/** An adapter of (key, value) pairs told the key of the clicked pair. */
interface PairAdapter {
    fun onItemClick(key: Any?)
}

/** A sectioned habit list: rows by position, and the habit whose row was clicked. */
interface SectionAdapter {
    fun getItem(position: Int): Any?
    fun onHabitClick(habit: HabitEntity)
}
