/*
 * Passes every touch on the view to the lock activity's handleSwipe and returns true, which
 * consumes the event.
 */
package app.ui

import android.view.MotionEvent
import android.view.View

import com.landevia.todo.LockActivity

class LockTouchListener(val activity: LockActivity) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val self = activity
        with(self) {
            handleSwipe(event)
            return true
        }
    }
}
