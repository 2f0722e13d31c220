package app.ui

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration

import calendar.CalendarRunnable

import com.landevia.todo.TodoFragment

class TodoSwipeListener(val fragment: TodoFragment, val context: Context) : GestureDetector.SimpleOnGestureListener() {
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // Without the starting event the drag distance cannot be measured, and an already expanded
        // calendar ignores the gesture.
        if (e1 == null) return false
        if (fragment.binding.calendarView.isExpanded) return false
        val dy = e2.y - e1.y
        val dx = e2.x - e1.x

        // Needs dy above 1.5 touch slops and above twice |dx|. For example, with an 8-pixel slop,
        // dy 20 with dx 9 qualifies, but dx 11 does not.
        if (dy > ViewConfiguration.get(context).scaledTouchSlop * 1.5 && Math.abs(dy) > Math.abs(dx) * 2) {
            val location = IntArray(2)
            fragment.binding.tabMode.getLocationOnScreen(location)
            val tabBottomY = fragment.binding.tabMode.height + location[1]
            // e1.rawY and the tab bottom are both in screen coordinates.
            if (e1.rawY <= tabBottomY) {
                val calendarView = fragment.binding.calendarView
                calendarView.isExpanded = true
                calendarView.animateHeight(calendarView.collapsedHeightPx, calendarView.expandedHeightPx)
                calendarView.postDelayed(CalendarRunnable(calendarView, 5), 100)
                return true
            }
        }
        return false
    }

    /**
     * GestureDetector sends the later scroll events only when onDown returns true.
     */
    override fun onDown(e: MotionEvent): Boolean = true
}
