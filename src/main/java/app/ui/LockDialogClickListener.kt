/*
 * Handles a dialog button click for LockActivity, with the action chosen by mode. Modes 0, 2 and 6
 * launch LoginActivity through the activity's resultLauncher. Modes 4 and 5 open the share screen
 * with the referral-reward extra set to true. Modes 1, 3 and every other value clear the
 * activity's cachedText.
 */
package app.ui

import android.content.DialogInterface
import android.content.Intent

import com.landevia.todo.LockActivity
import com.landevia.todo.LoginActivity

class LockDialogClickListener(val activity: LockActivity, val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0, 2 -> {
                activity.resultLauncher.launch(Intent(activity, LoginActivity::class.java))
            }
            1, 3 -> {
                activity.cachedText = null
            }
            4, 5 -> {
                val i = Intent().setClassName(activity, "com.landevia.todo.ShareActivity")
                i.putExtra("extra_open_referral_reward", true)
                activity.startActivity(i)
            }
            6 -> {
                activity.resultLauncher.launch(Intent(activity, LoginActivity::class.java))
            }
            else -> {
                activity.cachedText = null
            }
        }
    }
}
