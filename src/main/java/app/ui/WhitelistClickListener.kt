package app.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.c_2
import com.landevia.todo.DialogActionListener
import com.landevia.todo.DispatchingClickListener
import com.landevia.todo.R
import com.landevia.todo.WhitelistFragment
import com.landevia.todo.auth.AuthManager

import app.todo.dao.SimpleItemBinding

import dialogs.DialogBuilder

/**
 * WhitelistClickListener - 处理白名单相关的点击事件
 */
class WhitelistClickListener(val fragment: WhitelistFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // In selection mode the back action leaves selection instead of leaving the
                // screen.
                if (fragment.selectionMode) {
                    fragment.exitSelectionMode()
                } else {
                    c_2.u(fragment).m()
                }
            }
            1 -> {
                // Select all takes every installed app; a list that is not loaded yet counts as
                // empty.
                val apps = fragment.viewModel.installedApps.d() ?: emptyList()
                fragment.selectedPackages.clear()
                fragment.selectedPackages.addAll(apps.map { it.packageName })
                fragment.updateSelectionUi()
            }
            2 -> {
                if (fragment.selectedPackages.isEmpty()) {
                    Toast.makeText(fragment.T(), R.string.whitelist_batch_remove_none, Toast.LENGTH_SHORT).show()
                } else {
                    // Mode 6 of DialogActionListener runs the batch remove once the user confirms.
                    DialogBuilder(fragment.T()).setMessage(fragment.q(R.string.whitelist_batch_remove_confirm, fragment.selectedPackages.size)).setPositiveButton(R.string.whitelist_batch_remove_action, DialogActionListener(6, fragment)).setNegativeButton(android.R.string.cancel).o()
                }
            }
            else -> {
                // Non-members may add apps while fewer than 5 are listed; at 5 or more a member
                // prompt is shown instead.
                val currentCount = fragment.viewModel.installedApps.d()?.size ?: 0
                // A missing auth state counts as not a member.
                val isMember = AuthManager.getInstance(fragment.T()).authState.value?.isMemberActive == true
                if (currentCount >= 5 && !isMember) {
                    val dialogBinding = SimpleItemBinding.inflate(fragment.l())
                    (dialogBinding.messageText as TextView).text = fragment.q(
                        R.string.whitelist_limit_member_dialog_message,
                        5
                    )
                    val dialog = DialogBuilder(fragment.T())
                        .setView(dialogBinding.getRoot())
                        .setCancelable(true)
                        .create()
                    (dialogBinding.closeButton as Button).setOnClickListener { dialog.dismiss() }
                    (dialogBinding.actionButton as Button).setOnClickListener(DispatchingClickListener(15, dialog, fragment))
                    dialog.show()
                } else {
                    // List type 0 tells the app selector which list the picked apps go to.
                    val bundle = Bundle().apply { putInt("listType", 0) }
                    c_2.u(fragment).k(R.id.action_nav_whitelist_to_app_selector, bundle, null)
                }
            }
        }
    }
}
