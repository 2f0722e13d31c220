/*
 * Shows the profile from ProfileViewModel's LiveData. userInfo switches the login and logout
 * buttons and binds the avatar, deletionStatus shows a pending-deletion notice, and message shows
 * one-shot toasts. Seven views share ProfileClickHandler by index. The global
 * AvatarConfig.onPresetChanged hook is set while the fragment lives and cleared in onDestroy.
 * Deletion status is checked again on every resume, and revokePasswordCallback builds the callback
 * for revoking a deletion request.
 */
package com.landevia.todo

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.ui.ProfileClickHandler
import avatars.AvatarBinder
import com.landevia.todo.avatar.AvatarConfig
import com.landevia.todo.databinding.FragmentProfileBinding
import com.landevia.todo.viewmodel.ProfileViewModel

/** 个人资料：头像、昵称、邀请码、账号注销与退出登录。 */
class ProfileFragment : Fragment() {
    val viewModel: ProfileViewModel by viewModels()
    var binding: FragmentProfileBinding? = null
    /**
     * Set by logout; this code does not reset it.
     */
    var iLogoutPending = false

    /**
     * Registered as a field initializer because the result API must be registered before the
     * fragment is created. Only RESULT_OK reloads the user.
     */
    val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) viewModel.loadUserInfo()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentProfileBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding!!
        // The index is the handler's action code, from 0 (back) to 6 (logout), so the order
        // matters.
        listOf(b.toolbarBack, b.rowNickname, b.ivAvatar, b.rowInviteCode, b.btnLogin, b.btnDeleteAccount, b.btnLogout)
            .forEachIndexed { i, v -> v.setOnClickListener(ProfileClickHandler(this, i)) }
        // A global callback holding this fragment. It calls requireContext when it runs, so it
        // only works while the fragment is attached; it is cleared in onDestroy, not
        // onDestroyView.
        AvatarConfig.onPresetChanged = {
            viewModel.updateAvatarPreset(AvatarConfig.presetId(requireContext()), AvatarConfig.bgId(requireContext()))
        }
        viewModel.userInfo.observe(viewLifecycleOwner) { user ->
            val loggedIn = user != null
            b.tvNickname.text = user?.nickname ?: getString(R.string.profile_not_logged_in)
            b.tvInviteCode.text = user?.inviteCode.orEmpty()
            b.btnLogin.visibility = if (loggedIn) View.GONE else View.VISIBLE
            b.btnLogout.visibility = if (loggedIn) View.VISIBLE else View.GONE
            // Account deletion follows logout, so it is shown only to a signed-in user.
            b.btnDeleteAccount.visibility = b.btnLogout.visibility
            if (user != null) AvatarBinder.bind(b.ivAvatar, AvatarBinder.resolvePresetId(user.avatarPresetId, user.id),
                AvatarBinder.resolveBgId(user.avatarBgId, user.id), user.avatarUrl)
        }
        viewModel.deletionStatus.observe(viewLifecycleOwner) { status ->
            b.tvDeletionStatus.visibility = if (status != null) View.VISIBLE else View.GONE
            // A null status gives null text, but the view is hidden then anyway.
            b.tvDeletionStatus.text = status?.let { getString(R.string.profile_deletion_pending, it.formattedDeadline) }
        }
        // getContentIfNotHandled hands out each message once, so re-observing after recreation
        // does not repeat the toast.
        viewModel.message.observe(viewLifecycleOwner) { e ->
            e.getContentIfNotHandled()?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a deletion requested or revoked elsewhere shows up.
        viewModel.checkDeletionStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        AvatarConfig.onPresetChanged = null
    }

    fun logout() {
        iLogoutPending = true
        // Navigates up only if the fragment is still added when logout finishes.
        viewModel.logoutAndClear { if (isAdded) findNavController().navigateUp() }
    }
}

/** 撤销注销的结果：成功则提示并刷新，失败显示原因。 */
fun revokePasswordCallback(fragment: ProfileFragment): (Boolean, String?) -> Unit = { ok, message ->
    if (fragment.isAdded) {
        // Ignored once the fragment is detached. On failure the server message is shown, or a
        // fixed text if there is none.
        Toast.makeText(fragment.requireContext(), if (ok) "已撤销注销申请" else message ?: "撤销失败", Toast.LENGTH_SHORT).show()
        // Only a successful revoke reloads the deletion status.
        if (ok) fragment.viewModel.checkDeletionStatus()
    }
}
