package calendar

import com.landevia.todo.view.CollapsibleCalendarView

/** Posted after the calendar's height animation starts; redraws its days for the new state. */
class CalendarRunnable(private val view: CollapsibleCalendarView, private val kind: Int) : Runnable {
    override fun run() {
        view.refresh()
    }
}
