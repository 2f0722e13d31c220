package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.h_2
import com.landevia.todo.AccountDeletionActivity
import com.landevia.todo.LoginActivity
import com.landevia.todo.ProfileFragment
import com.landevia.todo.PasswordDialogClickListener
import com.landevia.todo.DialogActionListener
import com.landevia.todo.avatar.AvatarPickerBottomSheet
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import app.avatar.AvatarBinder

/**
 * `action` picks the button. Any value outside 0..5 falls to the logout confirmation.
 */
class ProfileClickHandler(val fragment: ProfileFragment, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val navCtrl = c_2.u(fragment); navCtrl.m()
            }
            1 -> {
                val user = fragment.getViewModel().userInfo.d()
                // A blank nickname leaves the field empty so the hint shows, and the cursor is
                // placed at the end of any existing text.
                user?.let { u -> val input = EditText(fragment.T()).apply { setPadding(48, 32, 48, 32); hint = "请输入昵称"; val n = u.nickname; setText(if (n != null && n.isNotBlank()) n else null); setSelection(text?.length ?: 0) }
                    // Saving is done by PasswordDialogClickListener mode 1 with this input.
                    h_2(fragment.T()).apply { m("修改昵称"); n(input); k("保存", PasswordDialogClickListener(input, fragment, 1)); h(null) }.o()
                }
            }
            2 -> {
                val user = fragment.getViewModel().userInfo.d()
                if (user == null) Toast.makeText(fragment.T(), "请先登录", Toast.LENGTH_SHORT).show()
                else { val args = d_2.m("preset" to AvatarBinder.resolvePresetId(user.avatarPresetId, user.id), "bg" to AvatarBinder.resolveBgId(user.avatarBgId, user.id), "onboarding" to false)
                    AvatarPickerBottomSheet().apply { X(args) }.g0(fragment.i(), "avatar_picker")
                }
            }
            3 -> {
                val code = fragment.getViewModel().userInfo.d()?.inviteCode
                // Blank or missing invite codes copy nothing and show no toast.
                if (!code.isNullOrBlank()) { val cm = fragment.T().getSystemService("clipboard") as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("invite_code", code))
                    Toast.makeText(fragment.T(), "邀请码已复制", Toast.LENGTH_SHORT).show()
                }
            }
            4 -> {
                val intent = Intent(fragment.T(), LoginActivity::class.java)
                // The login result returns through the fragment's resultLauncher.
                fragment.resultLauncher.launch(intent)
            }
            5 -> {
                // Without a logged-in user this button does nothing.
                fragment.getViewModel().userInfo.d()?.let { _ ->
                    // A pending deletion can be revoked after password verification
                    if (fragment.getViewModel().pendingDeletion.d() != null) {
                        // The password variation hides the characters as they are typed.
                        val input2 = EditText(fragment.T()).apply { setPadding(48, 32, 48, 32); hint = "请输入登录密码验证"; inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD }
                        h_2(fragment.T()).apply { m("撤销注销"); f("请输入登录密码以验证身份"); n(input2); k("确定", PasswordDialogClickListener(input2, fragment, 0)); h(null) }.o()
                    } else {
                        val deleteIntent = Intent(fragment.T(), AccountDeletionActivity::class.java)
                        fragment.a0(deleteIntent)
                    }
                }
            }
            else -> {
                h_2(fragment.T()).apply { m("退出登录"); f("确定要退出当前账号吗？"); k("退出", DialogActionListener(4, fragment)); h(null) }.o()
            }
        }
    }
}
