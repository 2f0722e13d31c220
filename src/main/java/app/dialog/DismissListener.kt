/*
 * Forwards a dismiss event to the onDismiss callback of the held LockSoundSelectDialog.
 */
package app.dialog

import android.content.DialogInterface
import com.landevia.todo.dialog.LockSoundSelectDialog

class DismissListener(private val dialog: LockSoundSelectDialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        this.dialog.onDismiss.invoke()
    }
}
