package app.ui

import android.os.CountDownTimer
import com.landevia.todo.LockActivity
import com.landevia.todo.UnlockClickListener

/**
 * Countdown shown as the dialog message; after 30 seconds the dialog's button
 * is shown, enabled and wired to an [UnlockClickListener] that gets [dismissOnFinish].
 */
class RetryCountdownTimer(
    val holder: androidx.appcompat.app.AlertDialog,
    val formatString: String,
    val activity: LockActivity,
    val dismissOnFinish: Boolean,
) : CountDownTimer(30000L, 1000L) {
    override fun onTick(millisUntilFinished: Long) {
        // Integer division rounds down, so 29999 ms left shows as 29.
        val secondsLeft = (millisUntilFinished / 1000).toInt()
        val text = String.format(formatString, secondsLeft)
        holder.setMessage(text)
    }

    override fun onFinish() {
        // Nothing happens if the button view is null.
        holder.getButton(android.content.DialogInterface.BUTTON_POSITIVE)?.let { btn ->
            btn.setVisibility(android.view.View.VISIBLE)
            btn.setEnabled(true)
            // dismissOnFinish is handed to the unlock listener.
            btn.setOnClickListener(UnlockClickListener(holder, activity, dismissOnFinish))
        }
    }
}
