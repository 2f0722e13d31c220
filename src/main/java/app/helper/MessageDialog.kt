/*
 * Shows a cancelable AlertDialog from a Fragment. Cancel only dismisses it. The positive button,
 * labelled with primaryButtonText or else the membership-upgrade string, navigates to navigateTo
 * through this fragment's NavController. requireContext requires the fragment to be attached when
 * this is called.
 */
package app.helper

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.landevia.todo.R

/** Message dialog whose primary button closes it and navigates (by default to the membership page). */
fun Fragment.showMessageDialog(message: String, navigateTo: Int = R.id.nav_member_upgrade, primaryButtonText: String? = null) {
    AlertDialog.Builder(requireContext())
        .setMessage(message)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(primaryButtonText ?: getString(R.string.member_upgrade_title)) { _, _ -> findNavController().navigate(navigateTo) }
        .setCancelable(true)
        .show()
}
