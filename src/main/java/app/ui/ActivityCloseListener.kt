/*
 * Click listener that closes the given activity; kind 0 just finishes it, any other kind first
 * reports RESULT_OK.
 */
package app.ui

import android.app.Activity
import android.view.View
import com.landevia.todo.HabitTemplateActivity

class ActivityCloseListener(val activity: HabitTemplateActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 0) {
            activity.finish()
        } else {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
