/*
 * Runs the password-reset screen, whose button taps are handled by ForgotPasswordClickListener
 * instances built with this activity and a number, while sendCode and doReset call the auth API in
 * lifecycle coroutines and report results with toasts. The isSendingCode and isResetting flags are
 * cleared when each request ends, whatever its outcome. A successful code send starts a 60-second
 * countdown on the send button. A successful reset returns RESULT_OK with the phone under
 * "extra_phone", while the toolbar and back press both finish with RESULT_CANCELED.
 */
package com.landevia.todo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.landevia.todo.api.PasswordResetRequest
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.api.SendSmsRequest
import com.landevia.todo.api.SmsPurpose
import com.landevia.todo.databinding.ActivityForgotPasswordBinding
import com.landevia.todo.theme.ThemeAccentPalette
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ForgotPasswordActivity : AppCompatActivity() {

    lateinit var binding: ActivityForgotPasswordBinding
    /**
     * Cleared in doReset's finally block, so it is false again after every reset attempt, whether
     * it succeeds or fails.
     */
    var isResetting = false
    var isSendingCode = false
    /**
     * Holds the running countdown so a new cooldown can cancel the old one and onDestroy can stop
     * it.
     */
    var cooldownJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeAccentPalette.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        binding.toolbar.setNavigationOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        onBackPressedDispatcher.addCallback(this) {
            setResult(RESULT_CANCELED)
            finish()
        }

        binding.btnSendCode.setOnClickListener(ForgotPasswordClickListener(this, 1))
        binding.btnReset.setOnClickListener(ForgotPasswordClickListener(this, 2))
    }

    override fun onDestroy() {
        super.onDestroy()
        cooldownJob?.cancel()
    }

    fun sendCode(phone: String) {
        lifecycleScope.launch {
            try {
                val resp = RetrofitClient.authApi.sendSms(SendSmsRequest(phone, SmsPurpose.PASSWORD_RESET))
                // On success the button is not re-enabled here; the cooldown re-enables it after
                // 60 seconds.
                if (resp.isSuccess) {
                    Toast.makeText(this@ForgotPasswordActivity, "验证码已发送", 0).show()
                    startSendCodeCooldown()
                } else {
                    Toast.makeText(this@ForgotPasswordActivity, resp.message ?: "发送失败", 0).show()
                    binding.btnSendCode.isEnabled = true
                }
            } catch (e: Exception) {
                Toast.makeText(this@ForgotPasswordActivity, describeError(e), 0).show()
                binding.btnSendCode.isEnabled = true
            } finally { isSendingCode = false }
        }
    }

    private fun startSendCodeCooldown() {
        // Cancelling first keeps two countdown loops from writing the button text at the same
        // time.
        cooldownJob?.cancel()
        cooldownJob = lifecycleScope.launch {
            var seconds = 60
            // Shows 60s down to 1s, one step per second, then restores the label after the last
            // delay.
            while (seconds > 0) {
                binding.btnSendCode.text = "${seconds}s 后重发"
                delay(1000)
                seconds--
            }
            binding.btnSendCode.text = "发送验证码"
            binding.btnSendCode.isEnabled = true
        }
    }

    fun doReset(phone: String, code: String, newPassword: String) {
        lifecycleScope.launch {   // ④ auto-cancelled on Activity destroy
            try {
                val api = RetrofitClient.authApi
                val resp = api.resetPassword(PasswordResetRequest(phone, code, newPassword))
                if (resp.isSuccess) {
                    Toast.makeText(this@ForgotPasswordActivity, "密码已重置，请使用新密码登录", 1).show()
                    setResult(RESULT_OK, Intent().putExtra("extra_phone", phone))
                    finish()
                } else {
                    Toast.makeText(this@ForgotPasswordActivity, resp.message ?: "重置失败", 0).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@ForgotPasswordActivity, describeError(e), 0).show()
            } finally {
                // Also runs after a successful reset, by which point finish() has already been
                // requested.
                isResetting = false
                binding.btnReset.isEnabled = true
                binding.btnReset.text = "重置密码"
                binding.pbReset.visibility = View.GONE
            }
        }
    }

    // Maps network failures to a user-facing message
    private fun describeError(e: Exception): String {
        // Checks the wrapped cause when there is one, otherwise e itself, while the fallback text
        // still uses e's own message.
        val cause = e.cause ?: e
        return when (cause) {
            is SocketTimeoutException -> "请求超时，请检查网络后重试"
            is UnknownHostException, is ConnectException -> "网络不可用，请检查网络连接"
            else -> "网络错误: ${e.message}"
        }
    }
}
