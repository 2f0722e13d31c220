package app.ui

import android.os.CountDownTimer
import com.landevia.todo.DispatchingClickListener
import com.landevia.todo.LockActivity

/**
 * Countdown shown as the dialog message; after 15 seconds the dialog's
 * button is shown and enabled again.
 */
class LockCountdownTimer(
    val holder: androidx.appcompat.app.i_2,
    val formatString: String,
    val activity: LockActivity,
) : CountDownTimer(15000L, 1000L) {
    /**
     * Integer division rounds down, so 14999 ms left shows as 14.
     */
    override fun onTick(millisUntilFinished: Long) {
        val secondsLeft = (millisUntilFinished / 1000).toInt()
        val text = String.format(formatString, secondsLeft)
        // Stores the text as well as setting it on the view, which may be null before the dialog
        // is shown.
        holder.f.f = text
        holder.f.B?.setText(text)
    }

    override fun onFinish() {
        // Nothing happens if the button view is null.
        holder.f.k?.let { btn ->
            btn.setVisibility(android.view.View.VISIBLE)
            btn.setEnabled(true)
            btn.setOnClickListener(DispatchingClickListener(7, holder, activity))
        }
    }
}
