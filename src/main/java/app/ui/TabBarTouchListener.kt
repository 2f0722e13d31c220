package app.ui

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.landevia.todo.TodoFragment

// Passes only touches at or above the tab bar's bottom edge to the gesture detector.
class TabBarTouchListener(val fragment: TodoFragment, val gestureDetector: GestureDetector) : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        val location = IntArray(2)
        fragment.binding.tabMode.getLocationOnScreen(location)
        // Screen Y of the tab bar's top; adding its height gives its bottom edge.
        val top = location[1]
        val bottom = fragment.binding.tabMode.height + top
        // motionEvent.rawY is a screen coordinate, like bottom;
        // touches below it return false and are not consumed.
        return if (motionEvent.rawY <= bottom) gestureDetector.onTouchEvent(motionEvent) else false
    }
}
