/*
 * Click listener for the permission guide dialog: type 0 opens the overlay permission request,
 * type 1 the usage access request, and any other type closes the dialog.
 */
package app.dialog

import android.provider.Settings
import android.view.View
import app.todo.dao.PermissionUtils

class PermissionClickListener2(
    private val dialog: PermissionGuideDialogFragment,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                PermissionUtils.requestOverlayPermission(dialog.requireContext())
            }
            1-> {
                PermissionUtils.requestUsageAccess(dialog.requireContext())
            }
            else -> { // Dismiss Dialog; the callback only runs once overlay permission is granted
                val context = dialog.requireContext()
                if (Settings.canDrawOverlays(context)) {
                    dialog.onDismissCallback?.invoke()
                }
                // The callback is cleared whether or not it ran, so it is not kept after this
                // close.
                dialog.onDismissCallback = null
                dialog.dismiss()
            }
        }
    }
}
