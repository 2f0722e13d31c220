/*
 * Applies a picked time to the schedule editor. It stores the hour and minute, shows them as HH:mm
 * and recomputes the overlap hint. REQUEST_ID (0) updates the start time, and every other id
 * updates the end time. The editor registers these listeners against its view lifecycle, so
 * binding is present whenever one fires.
 */
package app.dialog

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener

class TimeResultListener(val f: TodoFragment2, val id: Int) : FragmentResultListener {

    override fun onFragmentResult(key: String, bundle: Bundle) {
        when (id) {
            TodoFragment2.REQUEST_ID -> {
                f.startHour = bundle.getInt("hour")
                f.startMinute = bundle.getInt("minute")
                f.binding!!.startTime.text = TodoFragment2.formatTime(f.startHour, f.startMinute)
                f.refreshConflictHint()
            }
            else -> {
                f.endHour = bundle.getInt("hour")
                f.endMinute = bundle.getInt("minute")
                f.binding!!.endTime.text = TodoFragment2.formatTime(f.endHour, f.endMinute)
                f.refreshConflictHint()
            }
        }
    }
}
