/*
 * Dispatches the share screen's buttons by action code. The codes cover going back, copying the
 * user's own invite code, sharing the app, and opening the invitation records or referral reward
 * screen. Any other code submits an inviter's code. The share screen can sit at either of two
 * navigation destinations, so the two navigation codes pick the action id that matches the current
 * destination. The invite code in inviteViewModel.shareInfo is used both for copying and for
 * refusing a user's own code as their inviter.
 */
package com.landevia.todo

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.launch

class ShareClickListener(
    val fragment: ShareFragment,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val fragment = fragment
                // navigateUp returns false when there is nothing to go back to. In that case the
                // activity is finished only when it is a ShareActivity, which closes the
                // standalone share host.
                val popped = fragment.findNavController().navigateUp()
                if (!popped) {
                    val activity = fragment.requireActivity()
                    if (activity is ShareActivity) {
                        fragment.requireActivity().finish()
                    }
                }
            }
            1 -> {
                val fragment = fragment
                val invCode = fragment.inviteViewModel.shareInfo.value
                // A missing or blank invite code makes the tap do nothing, with no toast.
                if (invCode != null && !invCode.isBlank()) {
                    val ctx = fragment.requireContext()
                    val name = "clipboard"
                    // "clipboard" is the system service name for the ClipboardManager.
                    val clipboard = ctx.getSystemService(name) as ClipboardManager
                    val label = "invite_code"
                    val extraText = invCode
                    val clip = ClipData.newPlainText(
                        label,
                        extraText
                    )
                    clipboard.setPrimaryClip(
                        clip
                    )
                    val ctx_1 = fragment.requireContext()
                    val message = "邀请码已复制"
                    val duration = Toast.LENGTH_SHORT
                    Toast.makeText(
                        ctx_1,
                        message,
                        duration
                    ).show()
                }
            }
            2 -> {
                val fragment = fragment
                // shareApp runs in the fragment's lifecycleScope, so it is cancelled once that
                // lifecycle is destroyed.
                fragment.lifecycleScope.launch { fragment.shareApp() }
            }
            3 -> {
                val fragment = fragment
                val navController = fragment.findNavController()
                val dest = navController.currentDestination
                val currentId = dest?.id
                // Each destination has its own action id, and navigating with an action that
                // doesn't belong to the current destination would fail. When the current
                // destination is neither one, for example during a transition, the tap is ignored.
                if (currentId != null && currentId == R.id.nav_share) {
                    val actionId = R.id.action_nav_share_to_invitation_records
                    val args = null
                    val navOptions = null
                    navController.navigate(
                        actionId,
                        args,
                        navOptions
                    )
                } else if (currentId != null && currentId == R.id.nav_share_standalone_dest) {
                    val actionId_1 = R.id.action_nav_share_standalone_to_invitation_records
                    val args_1 = null
                    val navOptions_1 = null
                    navController.navigate(
                        actionId_1,
                        args_1,
                        navOptions_1
                    )
                }
            }
            4 -> {
                val fragment = fragment
                val navController = fragment.findNavController()
                val dest = navController.currentDestination
                val currentId = dest?.id
                // This follows the same rule as the invitation records button. The standalone
                // share destination leads to its own standalone reward destination.
                if (currentId != null && currentId == R.id.nav_share) {
                    val actionId = R.id.action_nav_share_to_nav_referral_reward
                    val args = null
                    val navOptions = null
                    navController.navigate(
                        actionId,
                        args,
                        navOptions
                    )
                } else if (currentId != null && currentId == R.id.nav_share_standalone_dest) {
                    val actionId_1 = R.id.action_nav_share_standalone_to_nav_referral_reward_standalone
                    val args_1 = null
                    val navOptions_1 = null
                    navController.navigate(
                        actionId_1,
                        args_1,
                        navOptions_1
                    )
                }
            }
            else -> {
                val fragment = fragment
                // The binding is asserted non-null, so this throws if the view has already been
                // destroyed.
                val text = fragment.binding!!.inviterInput.getText()
                // Null text becomes an empty string and surrounding spaces are dropped. For
                // example, "  AB12 " becomes "AB12" before it is checked and sent.
                val code = text?.toString()?.trim() ?: ""
                if (code.length == 0) {
                    val ctx = fragment.requireContext()
                    val message_0 = R.string.share_friend_inviter_empty
                    val duration_0 = Toast.LENGTH_SHORT
                    Toast.makeText(
                        ctx,
                        message_0,
                        duration_0
                    ).show()
                } else {
                    val ownCode = fragment.inviteViewModel.shareInfo.value
                    val inviteCode = ownCode?.trim()
                    // The input is refused when it contains the user's own trimmed code, not only
                    // when it equals it. For example, with an own code of "AB12", the inputs
                    // "AB12" and "xAB12" are both refused. When no own code is loaded, this check
                    // is skipped.
                    val codeContainsInvite = inviteCode != null && code.contains(inviteCode)
                    if (codeContainsInvite) {
                        val ctx_0 = fragment.requireContext()
                        val message_1 = R.string.share_inviter_own_code_toast
                        val duration_1 = Toast.LENGTH_SHORT
                        Toast.makeText(
                            ctx_0,
                            message_1,
                            duration_1
                        ).show()
                    } else {
                        // Only a non-empty code that doesn't contain the user's own code reaches
                        // lookupInviter, which runs in the fragment's lifecycleScope.
                        fragment.lifecycleScope.launch { fragment.lookupInviter(code) }
                    }
                }
            }
        }
    }
}
