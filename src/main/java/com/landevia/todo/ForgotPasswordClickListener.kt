/*
 * Handles three buttons of ForgotPasswordActivity, chosen by the constructor id: 0 cancels and
 * finishes, 1 requests a verification code, and any other id submits a password reset. Each
 * request checks its fields first, then sets a busy flag and disables its button before handing
 * off to a suspend method on the activity in its lifecycle scope. This listener never clears those
 * flags or re-enables the buttons.
 */
package com.landevia.todo

import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.lockdown.PasswordValidator

class ForgotPasswordClickListener(val f: ForgotPasswordActivity, val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> {
                f.setResult(Activity.RESULT_CANCELED)
                f.finish()
            }
            1 -> {
                // Taps are ignored while a send is in flight or a cooldown job is still active, so
                // a second code cannot be requested early.
                if (f.isSendingCode || f.cooldownJob?.isActive == true) return
                val phone = f.binding.etPhone.text.toString().trim()
                if (phone.length != 11) { Toast.makeText(f, "请输入11位手机号", Toast.LENGTH_SHORT).show(); return }
                // The flag and the disabled button are set before the launch, so a quick second
                // tap is rejected by the check above.
                f.isSendingCode = true
                f.binding.btnSendCode.isEnabled = false
                f.lifecycleScope.launch { f.sendCode(phone) }
            }
            else -> {
                if (f.isResetting) return
                val phone = f.binding.etPhone.text.toString().trim()
                val code = f.binding.etCode.text.toString().trim()
                val pwd = f.binding.etNewPassword.text.toString()
                val confirm = f.binding.etConfirmPassword.text.toString()
                if (phone.length != 11) { Toast.makeText(f, "请输入11位手机号", Toast.LENGTH_SHORT).show(); return }
                if (code.isEmpty()) { Toast.makeText(f, "请输入验证码", Toast.LENGTH_SHORT).show(); return }
                // A non-null result from PasswordValidator is the message to show, and it stops
                // the reset.
                val pwdErr = PasswordValidator.validate(f, pwd)
                if (pwdErr != null) { Toast.makeText(f, pwdErr, Toast.LENGTH_SHORT).show(); return }
                if (pwd != confirm) { Toast.makeText(f, "两次输入的密码不一致", Toast.LENGTH_SHORT).show(); return }
                f.isResetting = true
                f.binding.btnReset.isEnabled = false
                f.binding.btnReset.text = "提交中…"
                f.binding.pbReset.visibility = android.view.View.VISIBLE
                f.lifecycleScope.launch { f.doReset(phone, code, pwd) }
            }
        }
    }
}
