/*
 * One click listener class serves several profile-screen buttons, and the action code picks the
 * behaviour: go back, edit the nickname, pick an avatar, copy the invite code, launch login,
 * handle account deletion or confirm logout. Actions that need the user read
 * fragment.viewModel.userInfo at click time and do nothing when it is null, except the avatar
 * action, which shows a toast. Dialog confirmations are passed to PasswordDialogClickListener with
 * a mode number (1 for the nickname, 0 for revoking deletion) or to fragment.logout().
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog as h_2
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.landevia.todo.AccountDeletionActivity
import com.landevia.todo.LoginActivity
import com.landevia.todo.ProfileFragment
import com.landevia.todo.PasswordDialogClickListener
import com.landevia.todo.avatar.AvatarPickerBottomSheet
import avatars.AvatarBinder

class ProfileClickHandler(val fragment: ProfileFragment, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                fragment.findNavController().navigateUp()
            }
            1 -> {
                val user = fragment.viewModel.userInfo.value
                // The field is prefilled only with a non-blank nickname, and the cursor goes to
                // the end of the text, or to 0 when it is empty.
                user?.let { u -> val input = EditText(fragment.requireContext()).apply { setPadding(48, 32, 48, 32); hint = "请输入昵称"; val n = u.nickname; setText(if (n != null && n.isNotBlank()) n else null); setSelection(text?.length ?: 0) }
                    // Saving is handled by PasswordDialogClickListener in mode 1, which is given
                    // the input field. The negative button only closes the dialog.
                    h_2.Builder(fragment.requireContext()).apply { setTitle("修改昵称"); setView(input); setPositiveButton("保存", PasswordDialogClickListener(input, fragment, 1)); setNegativeButton("取消", null) }.show()
                }
            }
            2 -> {
                val user = fragment.viewModel.userInfo.value
                if (user == null) Toast.makeText(fragment.requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                else { val args = bundleOf("preset" to AvatarBinder.resolvePresetId(user.avatarPresetId, user.id), "bg" to AvatarBinder.resolveBgId(user.avatarBgId, user.id), "onboarding" to false)
                    AvatarPickerBottomSheet().apply { arguments = args }.show(fragment.childFragmentManager, "avatar_picker")
                }
            }
            3 -> {
                val code = fragment.viewModel.userInfo.value?.inviteCode
                // A null or blank invite code makes the click do nothing. Otherwise the code is
                // copied as plain text and a toast confirms it.
                if (!code.isNullOrBlank()) { val cm = fragment.requireContext().getSystemService("clipboard") as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("invite_code", code))
                    Toast.makeText(fragment.requireContext(), "邀请码已复制", Toast.LENGTH_SHORT).show()
                }
            }
            4 -> {
                val intent = Intent(fragment.requireContext(), LoginActivity::class.java)
                // Login starts through the fragment's resultLauncher, so its outcome arrives at
                // the callback the fragment registered, not here.
                fragment.resultLauncher.launch(intent)
            }
            5 -> {
                // Without a loaded user, neither the revoke dialog nor the deletion screen opens.
                fragment.viewModel.userInfo.value?.let { _ ->
                    // A pending deletion can be revoked after password verification
                    if (fragment.viewModel.deletionStatus.value != null) {
                        // The field masks its input as a password, and its text goes to
                        // PasswordDialogClickListener in mode 0.
                        val input2 = EditText(fragment.requireContext()).apply { setPadding(48, 32, 48, 32); hint = "请输入登录密码验证"; inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD }
                        h_2.Builder(fragment.requireContext()).apply { setTitle("撤销注销"); setMessage("请输入登录密码以验证身份"); setView(input2); setPositiveButton("确定", PasswordDialogClickListener(input2, fragment, 0)); setNegativeButton("取消", null) }.show()
                    } else {
                        // With no deletion status, the deletion activity starts as a plain
                        // activity, without waiting for a result.
                        val deleteIntent = Intent(fragment.requireContext(), AccountDeletionActivity::class.java)
                        fragment.startActivity(deleteIntent)
                    }
                }
            }
            else -> {
                // Every action code not matched above reaches this branch. fragment.logout() runs
                // only from the positive button.
                h_2.Builder(fragment.requireContext()).apply { setTitle("退出登录"); setMessage("确定要退出当前账号吗？"); setPositiveButton("退出") { _, _ -> fragment.logout() }; setNegativeButton("取消", null) }.show()
            }
        }
    }
}
