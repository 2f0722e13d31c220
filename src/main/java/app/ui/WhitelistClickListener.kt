/*
 * Click handler for WhitelistFragment, with the action chosen by mode. Mode 0 leaves selection
 * mode or navigates up, 1 selects every app in installedApps, and 2 asks for confirmation before
 * removing the selection. Other values open the app selector, unless a non-member already has five
 * or more apps. It changes the fragment's selectedPackages and depends on the fragment to refresh
 * its UI afterwards.
 */
package app.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.landevia.todo.DialogActionListener
import com.landevia.todo.DispatchingClickListener
import com.landevia.todo.R
import com.landevia.todo.WhitelistFragment
import com.landevia.todo.auth.AuthManager

import com.landevia.todo.databinding.DialogWhitelistLimitMemberBinding

/**
 * WhitelistClickListener - 处理白名单相关的点击事件
 */
class WhitelistClickListener(val fragment: WhitelistFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // While selecting, back first only leaves selection mode, so leaving the screen
                // takes a second press.
                if (fragment.selectionMode) {
                    fragment.exitSelectionMode()
                } else {
                    fragment.findNavController().navigateUp()
                }
            }
            1 -> {
                // A null list value selects nothing. Clearing first makes the selection exactly
                // the list's package names, and updateSelectionUi has to follow so the screen
                // matches.
                val apps = fragment.viewModel.installedApps.value ?: emptyList()
                fragment.selectedPackages.clear()
                fragment.selectedPackages.addAll(apps.map { it.packageName })
                fragment.updateSelectionUi()
            }
            2 -> {
                if (fragment.selectedPackages.isEmpty()) {
                    Toast.makeText(fragment.requireContext(), R.string.whitelist_batch_remove_none, Toast.LENGTH_SHORT).show()
                } else {
                    // Removal runs only from the confirm button, through DialogActionListener with
                    // mode 6, and the message gets the current selection count; cancel just closes
                    // the dialog.
                    AlertDialog.Builder(fragment.requireContext()).setMessage(fragment.getString(R.string.whitelist_batch_remove_confirm, fragment.selectedPackages.size)).setPositiveButton(R.string.whitelist_batch_remove_action, DialogActionListener(6, fragment)).setNegativeButton(android.R.string.cancel, null).show()
                }
            }
            else -> {
                // A null app list counts as 0, and isMember is true only when the user value
                // exists and isMemberActive is true. For example, 5 apps for a non-member or for a
                // null user shows the limit dialog, while 4 apps goes on to the selector.
                val currentCount = fragment.viewModel.installedApps.value?.size ?: 0
                val isMember = AuthManager.getInstance(fragment.requireContext()).userFlow.value?.isMemberActive == true
                if (currentCount >= 5 && !isMember) {
                    val dialogBinding = DialogWhitelistLimitMemberBinding.inflate(fragment.layoutInflater)
                    dialogBinding.tvMessage.text = fragment.getString(
                        R.string.whitelist_limit_member_dialog_message,
                        5
                    )
                    val dialog = AlertDialog.Builder(fragment.requireContext())
                        .setView(dialogBinding.root)
                        .setCancelable(true)
                        .create()
                    // The custom view's buttons are wired after create() because they need the
                    // dialog instance. Upgrade goes through DispatchingClickListener with mode 15,
                    // the dialog and the fragment.
                    dialogBinding.btnCancel.setOnClickListener { dialog.dismiss() }
                    dialogBinding.btnUpgrade.setOnClickListener(DispatchingClickListener(15, dialog, fragment))
                    dialog.show()
                } else {
                    // listType 0 is passed as an argument to the app selector destination.
                    val bundle = Bundle().apply { putInt("listType", 0) }
                    fragment.findNavController().navigate(R.id.action_nav_whitelist_to_app_selector, bundle, null)
                }
            }
        }
    }
}
