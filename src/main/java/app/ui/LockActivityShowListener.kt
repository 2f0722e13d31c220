package app.ui

import android.content.DialogInterface
import com.landevia.todo.LockActivity

// Marks the matching dialog of the activity as showing; the mode selects which flag is set.
class LockActivityShowListener(val activity: LockActivity, val mode: Int) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        // Modes 0 and 1 set the entertainment flag; mode 2 and any other value set the unlock-card
        // flag.
        when (mode) {
            0 -> activity.isEntertainmentDialogShowing = true
            1 -> activity.isEntertainmentDialogShowing = true
            2 -> activity.isUnlockCardDialogShowing = true
            else -> activity.isUnlockCardDialogShowing = true
        }
    }
}
