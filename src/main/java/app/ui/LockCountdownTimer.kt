/*
 * Drives two countdowns on the lock screen. LockCountdownTimer rewrites an AlertDialog's message
 * each second from a format string, and after 15 seconds it reveals and enables the positive
 * button with a DispatchingClickListener of kind 7. LockCountDownTimer runs one focus or rest
 * segment for LockActivity and pushes each tick's remaining time into the activity. Its onFinish
 * ends the session, starts the next focus segment after a rest, or starts a rest between loops,
 * saving state through saveSessionStart before restarting through activity.startCountdownTimer.
 */
package app.ui

import android.content.Context
import android.os.CountDownTimer
import androidx.appcompat.app.AlertDialog
import com.landevia.todo.saveSessionStart
import com.landevia.todo.DispatchingClickListener
import com.landevia.todo.LockActivity

/**
 * Countdown shown as the dialog message; after 15 seconds the dialog's
 * button is shown and enabled again.
 */
class LockCountdownTimer(
    val holder: AlertDialog,
    val formatString: String,
    val activity: LockActivity,
) : CountDownTimer(15000L, 1000L) {
    override fun onTick(millisUntilFinished: Long) {
        // Integer division floors the value, so 14,600 ms left shows as 14.
        val secondsLeft = (millisUntilFinished / 1000).toInt()
        val text = String.format(formatString, secondsLeft)
        holder.setMessage(text)
    }

    override fun onFinish() {
        // getButton returns null when the dialog has no such button, for example if it was never
        // shown; the button is then left untouched.
        holder.getButton(AlertDialog.BUTTON_POSITIVE)?.let { btn ->
            btn.setVisibility(android.view.View.VISIBLE)
            btn.setEnabled(true)
            btn.setOnClickListener(DispatchingClickListener(7, holder, activity))
        }
    }
}

class LockCountDownTimer(val activity: LockActivity, millis: Long) : CountDownTimer(millis, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        // remainingMs is written before the redraw calls that follow.
        activity.remainingMs = millisUntilFinished
        activity.updateCountdownText()
        activity.updateProgressBar()
        // Scheduled sessions skip this persistence step entirely.
        if (!activity.isScheduledSession) {
            // Persist the segment end time every fifth tick
            activity.tickCount++
            if (activity.tickCount >= 5) {
                activity.tickCount = 0
                // tickCount lives on the activity, so it is kept when the timer is recreated; with
                // a 1 s interval the write happens about every 5 seconds, and only while
                // lock_session_active is true.
                val sp = activity.getSharedPreferences("focus_config", Context.MODE_PRIVATE)
                if (sp.getBoolean("lock_session_active", false)) {
                    // Stores an absolute wall-clock end time, for example now plus 120,000 ms,
                    // rather than the remaining duration.
                    val endAtMs = System.currentTimeMillis() + millisUntilFinished
                    sp.edit().putLong("lock_session_segment_end_ms", endAtMs).apply()
                }
            }
        }
    }

    override fun onFinish() {
        val preset = activity.focusPreset
        // A scheduled session ends as soon as its timer runs out, with no loops or rest.
        if (activity.isScheduledSession) {
            activity.playCountdownRingtone()
            activity.finishFocus(false)
        } else if (activity.isRestPhase) {
            val now = System.currentTimeMillis()
            // Adds the rest length, measured from the pauseStartMs set when the rest began, to the
            // paused total.
            activity.totalPausedMs += now - activity.pauseStartMs
            activity.isRestPhase = false
            activity.segmentStartTimeMs = System.currentTimeMillis()
            // Preset minutes are converted to milliseconds, with 25 as the default, giving
            // 1,500,000 ms.
            activity.totalMs = (preset?.focusDuration ?: 25) * 60000L
            activity.remainingMs = activity.totalMs
            // Saved with false as the last argument, where the rest branch passes true; this is
            // skipped when there is no preset.
            preset?.let { saveSessionStart(activity, it, activity.remainingMs, activity.totalMs, activity.focusStartTimeMs, activity.segmentStartTimeMs, activity.currentLoop, activity.totalPausedMs, false) }
            activity.playCountdownRingtone()
            activity.updateUIForMode()
            activity.updateCountdownText()
            activity.updateProgressBar()
            activity.startCountdownTimer()
        } else {
            // Whole minutes since the segment started, rounded down, so a 59 s segment gives 0 and
            // plays no ringtone.
            val minutesUsed = ((System.currentTimeMillis() - activity.segmentStartTimeMs) / 60000).toInt()
            if (minutesUsed.coerceAtLeast(0) > 0) activity.playCountdownRingtone()
            var finished = false
            val loopCount = preset?.loopCount ?: 0
            if (loopCount > 0) {
                // currentLoop counts finished focus segments; with loopCount 3 the session ends
                // after the third segment and rests after the first and the second.
                activity.currentLoop++
                if (activity.currentLoop >= loopCount) {
                    finished = true
                } else {
                    activity.isRestPhase = true
                    // The rest start time is recorded here, and the rest branch above uses it for
                    // the paused-time total.
                    activity.pauseStartMs = System.currentTimeMillis()
                    // Rest length in milliseconds, with 5 minutes as the default, giving 300,000
                    // ms.
                    activity.totalMs = (activity.focusPreset?.restInterval ?: 5) * 60000L
                    activity.remainingMs = activity.totalMs
                    activity.showRestModeUi()
                    activity.focusPreset?.let { saveSessionStart(activity, it, activity.remainingMs, activity.totalMs, activity.focusStartTimeMs, activity.pauseStartMs, activity.currentLoop, activity.totalPausedMs, true) }
                    activity.updateCountdownText()
                    activity.updateProgressBar()
                    activity.startCountdownTimer()
                    activity.loadAppList()
                }
            } else {
                // A loopCount of 0, or no preset at all, means a single focus segment.
                finished = true
            }
            if (finished) activity.finishFocus(false)
        }
    }
}
