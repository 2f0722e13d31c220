/*
 * Handles the login screen's buttons, with mode choosing the action: 0 logs in, 1 registers, 2
 * sends a verification code, 3 switches between login and register layouts, and any other value
 * opens ForgotPasswordActivity for a result. Each submit path first checks its terms checkbox and
 * its input fields, and shows a toast and stops if a check fails. The busy flags on LoginActivity
 * (isLoggingIn, isRegistering, isSendingCode) block repeated taps. This listener sets those flags
 * and disables the button before calling into the activity, but never clears them itself.
 */
package com.landevia.todo

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import app.lockdown.PasswordValidator

class LoginClickListener(
    val activity: LoginActivity,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // While a login is in flight, taps are ignored without any message.
                if (!activity.isLoggingIn) {
                    if (!(activity.binding.cbTermsLogin as CheckBox).isChecked) {
                        Toast.makeText(activity, R.string.login_terms_required, Toast.LENGTH_SHORT).show()
                    } else {
                        val phone = (activity.binding.etPhone as EditText).text.toString().trim()
                        val password = (activity.binding.etPassword as EditText).text.toString()
                        // The phone must be exactly 11 characters after trimming, so a 10-digit
                        // entry or one with inner spaces is rejected. The password is not trimmed,
                        // so whitespace alone passes.
                        if (phone.length == 11 && password.isNotEmpty()) {
                            // The flag and the disabled button are set before doLogin, so a tap
                            // that lands during the call is already blocked.
                            activity.isLoggingIn = true
                            (activity.binding.btnLogin as Button).isEnabled = false
                            (activity.binding.btnLogin as Button).text = "登录中…"
                            (activity.binding.pbLogin as ProgressBar).visibility = View.VISIBLE
                            activity.doLogin(phone, password)
                        } else {
                            Toast.makeText(activity, "请输入手机号和密码", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            1 -> {
                if (!activity.isRegistering) {
                    // Register and send-code both check cbTermsRegister, while login checks
                    // cbTermsLogin; mode 3 keeps the two in sync.
                    if (!(activity.binding.cbTermsRegister as CheckBox).isChecked) {
                        Toast.makeText(activity, R.string.login_terms_required, Toast.LENGTH_SHORT).show()
                    } else {
                        val phone = (activity.binding.etPhone as EditText).text.toString().trim()
                        val code = (activity.binding.etCode as EditText).text.toString().trim()
                        val password = (activity.binding.etPasswordRegister as EditText).text.toString()
                        if (phone.length == 11 && code.isNotEmpty() && password.isNotEmpty()) {
                            // 密码不合规时返回提示文本
                            val error = PasswordValidator.validate(activity, password)
                            // An invalid password only shows the message; the busy flag and button
                            // stay untouched, so the user can retry at once.
                            if (error != null) {
                                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                            } else {
                                activity.isRegistering = true
                                (activity.binding.btnRegister as Button).isEnabled = false
                                (activity.binding.btnRegister as Button).text = "注册中…"
                                (activity.binding.pbRegister as ProgressBar).visibility = View.VISIBLE
                                // The code is passed last, after the password.
                                activity.doRegister(phone, password, code)
                            }
                        } else {
                            Toast.makeText(activity, "请输入手机号、验证码和密码", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            2 -> {
                // A send proceeds only when no send is flagged and sendCodeJob is null or no
                // longer active.
                if (!activity.isSendingCode) {
                    val job = activity.sendCodeJob
                    if (job == null || !job.isActive) {
                        if (!(activity.binding.cbTermsRegister as CheckBox).isChecked) {
                            Toast.makeText(activity, R.string.login_terms_required, Toast.LENGTH_SHORT).show()
                        } else {
                            val phone = (activity.binding.etPhone as EditText).text.toString().trim()
                            // Only the length is checked here; the characters are not checked to
                            // be digits.
                            if (phone.length != 11) {
                                Toast.makeText(activity, "请输入11位手机号", Toast.LENGTH_SHORT).show()
                            } else {
                                activity.isSendingCode = true
                                (activity.binding.btnSendCode as Button).isEnabled = false
                                activity.sendCode(phone)
                            }
                        }
                    }
                }
            }
            3 -> {
                // Switch mode but preserve the terms-accepted state
                val wasAccepted = if (activity.registerMode) (activity.binding.cbTermsRegister as CheckBox).isChecked else (activity.binding.cbTermsLogin as CheckBox).isChecked
                activity.registerMode = !activity.registerMode
                activity.applyModeUi()
                // Restore accepted state on both mode radios
                activity.termsAccepted = true
                (activity.binding.cbTermsLogin as CheckBox).isChecked = wasAccepted
                (activity.binding.cbTermsRegister as CheckBox).isChecked = wasAccepted
                activity.termsAccepted = false
            }
            else -> activity.forgotPasswordLauncher.launch(Intent(activity, ForgotPasswordActivity::class.java))
        }
    }
    
}
