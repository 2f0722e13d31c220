/*
 * Runs phone-number login and registration on one screen: registerMode chooses which views
 * applyModeUi shows, and onCreate wires the buttons and checkboxes before showing login mode.
 * doLogin, doRegister and sendCode each set a busy flag and disable their button, then make one
 * request in a lifecycleScope coroutine and restore the button state in finally. A successful
 * login or registration saves the returned auth data through AuthManager, clears the last sync
 * time, starts a sync, and finishes the activity with RESULT_OK. A sent code starts a 60-second
 * countdown held in sendCodeJob, which onDestroy cancels.
 */
package com.landevia.todo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.landevia.todo.api.ApiException
import com.landevia.todo.api.PhoneLoginRequest
import com.landevia.todo.api.PhoneRegisterRequest
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.api.SendSmsRequest
import com.landevia.todo.api.SmsPurpose
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.databinding.ActivityLoginBinding
import com.landevia.todo.sync.SyncManager
import com.landevia.todo.theme.ThemeAccentPalette
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.LegalLinkSpan
import app.ui.LoginCheckSync
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID

/** 登录/注册页；切换已有账号即登录页，切换无账号即注册页 */
class LoginActivity : AppCompatActivity() {

    /**
     * cachedDeviceId lives in the companion object, so every instance in the process shares it;
     * once a login has resolved the ID, later logins skip the settings and preferences lookups.
     */
    companion object {
        /** 进程内缓存的设备 ID */
        private var cachedDeviceId: String? = null
    }

    lateinit var binding: ActivityLoginBinding
    /**
     * Starts false, so the first applyModeUi call shows login mode; doLogin, doRegister and
     * sendCode do not read it.
     */
    var registerMode = false
    /**
     * Each busy flag is set before its request is launched and cleared in that request's finally
     * block, whether the request succeeds or fails.
     */
    var isLoggingIn = false
    var isRegistering = false
    var isSendingCode = false
    var sendCodeJob: Job? = null

    /**
     * Registered in onCreate because activity-result launchers must be registered before the
     * activity is started; a RESULT_OK result switches the screen back to login mode.
     */
    lateinit var forgotPasswordLauncher: ActivityResultLauncher<Intent>

    var termsAccepted = false

    /** 将异常转换为给用户看的网络错误提示 */
    private fun buildErrorMessage(e: Exception): String {
        // Uses the wrapped cause when there is one, so a SocketTimeoutException inside another
        // exception still gets the timeout message. The fallback text uses the outer exception's
        // message, not the cause's.
        val cause = e.cause ?: e
        return when (cause) {
            is SocketTimeoutException -> "请求超时，请检查网络后重试"
            is UnknownHostException, is ConnectException -> "网络不可用，请检查网络连接"
            else -> "网络错误: " + e.message
        }
    }

    /** 为 TextView 设置用户协议和隐私政策的"点击跳转"链接 */
    private fun setupTermsLinks(tv: TextView) {
        val text = getString(R.string.login_terms_checkbox_full)
        val spannable = SpannableString(text)
        // Reads colorPrimary from the current theme and falls back to opaque black if the
        // attribute is missing; the TypedArray is recycled right after the read.
        val typedArray = theme.obtainStyledAttributes(intArrayOf(android.R.attr.colorPrimary))
        val colorPrimary = typedArray.getColor(0, 0xFF000000.toInt())
        typedArray.recycle()

        // 精确查找《用户协议》和《隐私政策》在文本中的位置
        val userAgreement = "《用户协议》"
        // indexOf returns -1 when the phrase is absent from the string resource, and the span is
        // then skipped; only the first occurrence of each phrase gets a link.
        var startIndex = text.indexOf(userAgreement)
        if (startIndex >= 0) {
            spannable.setSpan(
                LegalLinkSpan(this, colorPrimary, 0),
                startIndex, startIndex + userAgreement.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        val privacyPolicy = "《隐私政策》"
        startIndex = text.indexOf(privacyPolicy)
        if (startIndex >= 0) {
            spannable.setSpan(
                LegalLinkSpan(this, colorPrimary, 1),
                startIndex, startIndex + privacyPolicy.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        tv.text = spannable
        // Without a movement method the spans are drawn, but taps are not passed to clickable
        // spans.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }

    /** 根据当前模式切换登录/注册界面 */
    fun applyModeUi() {
        // Both branches set every toggled view explicitly, so calling this repeatedly in either
        // mode gives the same layout. Register mode shows the code field, the send-code button and
        // a separate password field; login mode shows the forgot-password link instead.
        if (registerMode) {
            binding.tvTitle.text = "注册"
            binding.etPassword.visibility = View.GONE
            binding.frameLoginBtn.visibility = View.GONE
            binding.llTermsLogin.visibility = View.GONE
            binding.etCode.visibility = View.VISIBLE
            binding.btnSendCode.visibility = View.VISIBLE
            binding.etPasswordRegister.visibility = View.VISIBLE
            binding.llTermsRegister.visibility = View.VISIBLE
            binding.frameRegisterBtn.visibility = View.VISIBLE
            binding.tvSwitchMode.text = "已有账号？去登录"
            binding.tvForgotPassword.visibility = View.GONE
        } else {
            binding.tvTitle.text = "登录"
            binding.etPassword.visibility = View.VISIBLE
            binding.frameLoginBtn.visibility = View.VISIBLE
            binding.llTermsLogin.visibility = View.VISIBLE
            binding.etCode.visibility = View.GONE
            binding.btnSendCode.visibility = View.GONE
            binding.etPasswordRegister.visibility = View.GONE
            binding.llTermsRegister.visibility = View.GONE
            binding.frameRegisterBtn.visibility = View.GONE
            binding.tvSwitchMode.text = "没有账号？去注册"
            binding.tvForgotPassword.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and inflation so that the views pick up the
        // accent theme.
        ThemeAccentPalette.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        forgotPasswordLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                registerMode = false
                applyModeUi()
            }
        }

        setupTermsLinks(binding.tvTermsLogin)
        setupTermsLinks(binding.tvTermsRegister)

        // 登录与注册两处的协议勾选框保持同步
        binding.cbTermsLogin.setOnCheckedChangeListener(LoginCheckSync(this, 0))
        binding.cbTermsRegister.setOnCheckedChangeListener(LoginCheckSync(this, 1))
        binding.btnLogin.setOnClickListener(LoginClickListener(this, 0))
        binding.btnRegister.setOnClickListener(LoginClickListener(this, 1))
        binding.btnSendCode.setOnClickListener(LoginClickListener(this, 2))
        // 在登录与注册模式之间切换
        binding.tvSwitchMode.setOnClickListener(LoginClickListener(this, 3))
        binding.tvForgotPassword.setOnClickListener(LoginClickListener(this, 4))

        // Runs after all listeners are attached, so the views start in the state that matches
        // registerMode.
        applyModeUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown coroutine so that it no longer writes to the send-code button.
        sendCodeJob?.cancel()
    }

    /** 执行登录 */
    fun doLogin(phone: String, password: String) {
        // The button is disabled and its text cleared while the progress bar shows; finally
        // restores the text to 登录 on every path.
        isLoggingIn = true
        binding.btnLogin.isEnabled = false
        binding.btnLogin.text = ""
        binding.pbLogin.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                // Device ID order: the process cache, then ANDROID_ID, then a UUID stored under
                // device_uuid in device_prefs. A new random UUID is created and saved only when
                // none of these gives a value. For example, on a first login where ANDROID_ID is
                // null and prefs are empty, a fresh UUID is saved and cached.
                var deviceId = cachedDeviceId
                if (deviceId == null) {
                    deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                    // ANDROID_ID is replaced by the stored or generated UUID when it is null or
                    // equals this one listed value.
                    if (deviceId == null || deviceId == "9774d56d682e549c") {
                        val prefs = getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
                        deviceId = prefs.getString("device_uuid", null)
                        if (deviceId == null) {
                            deviceId = UUID.randomUUID().toString()
                            prefs.edit().putString("device_uuid", deviceId).apply()
                        }
                    }
                    cachedDeviceId = deviceId
                }

                val resp = RetrofitClient.authApi.loginByPhone(
                    PhoneLoginRequest(phone, password, deviceId)
                )
                // A response counts as success only if isSuccess is true and data is non-null;
                // otherwise the server message, or 登录失败, is shown.
                if (resp.isSuccess && resp.data != null) {
                    AuthManager.getInstance(this@LoginActivity).saveAuth(resp.data)
                    if (resp.data.kickedOff) {
                        Toast.makeText(this@LoginActivity, "已在其他设备登录", Toast.LENGTH_SHORT).show()
                    }
                    // The stored last-sync time is cleared before the sync is triggered, so the
                    // sync starts without the time stored before this login.
                    SyncManager.clearLastSyncAt()
                    SyncManager.triggerSyncAsync()
                    // setResult and finish run only if the activity is not already finishing.
                    if (!isFinishing) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                } else {
                    val msg = resp.message ?: "登录失败"
                    Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_SHORT).show()
                }
            } catch (e: ApiException) {
                // ApiException code 2004 gets a fixed message; any other code shows the
                // exception's own message.
                if (e.code == 2004) {
                    Toast.makeText(this@LoginActivity, "已在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@LoginActivity, e.message, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // All other errors go through buildErrorMessage, so timeouts and connection
                // failures get specific text.
                val msg = buildErrorMessage(e)
                Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_SHORT).show()
            } finally {
                isLoggingIn = false
                binding.btnLogin.isEnabled = true
                binding.btnLogin.text = "登录"
                binding.pbLogin.visibility = View.GONE
            }
        }
    }

    /** 执行注册 */
    fun doRegister(phone: String, password: String, code: String) {
        isRegistering = true
        binding.btnRegister.isEnabled = false
        binding.btnRegister.text = ""
        binding.pbRegister.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                // The fourth request argument is always null here.
                val resp = RetrofitClient.authApi.registerByPhone(
                    PhoneRegisterRequest(phone, code, password, null)
                )
                if (resp.isSuccess && resp.data != null) {
                    AuthManager.getInstance(this@LoginActivity).saveAuth(resp.data)
                    SyncManager.clearLastSyncAt()
                    SyncManager.triggerSyncAsync()
                    if (!isFinishing) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                } else {
                    // Registration has no separate ApiException branch, so every thrown error is
                    // mapped by buildErrorMessage.
                    Toast.makeText(this@LoginActivity, resp.message ?: "注册失败", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                val msg = buildErrorMessage(e)
                Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_SHORT).show()
            } finally {
                isRegistering = false
                binding.btnRegister.isEnabled = true
                binding.btnRegister.text = "注册"
                binding.pbRegister.visibility = View.GONE
            }
        }
    }

    /** 发送验证码 */
    fun sendCode(phone: String) {
        // The button is re-enabled only by the failure paths below or when the cooldown ends,
        // never in finally.
        isSendingCode = true
        binding.btnSendCode.isEnabled = false
        lifecycleScope.launch {
            try {
                // The purpose is always REGISTER; the send-code button is visible only in register
                // mode.
                val resp = RetrofitClient.authApi.sendSms(SendSmsRequest(phone, SmsPurpose.REGISTER))
                if (resp.isSuccess) {
                    Toast.makeText(this@LoginActivity, "验证码已发送", Toast.LENGTH_SHORT).show()
                    startSendCodeCooldown()
                } else {
                    Toast.makeText(this@LoginActivity, resp.message ?: "发送失败", Toast.LENGTH_SHORT).show()
                    binding.btnSendCode.isEnabled = true
                }
            } catch (e: Exception) {
                val msg = buildErrorMessage(e)
                Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_SHORT).show()
                binding.btnSendCode.isEnabled = true
            } finally {
                // Clearing isSendingCode does not re-enable the button. The cooldown or the failure
                // paths above handle that.
                isSendingCode = false
            }
        }
    }

    /** 60 秒冷却倒计时 */
    private fun startSendCodeCooldown() {
        // Any running countdown is cancelled first so that two jobs never write the same button
        // text.
        sendCodeJob?.cancel()
        sendCodeJob = lifecycleScope.launch {
            // The label counts 60s, 59s, down to 1s, each shown for one second, and after about 60
            // seconds the button is reset and enabled. If the job is cancelled first, the button
            // stays disabled and shows the last countdown text.
            var remaining = 60
            while (remaining > 0) {
                binding.btnSendCode.text = "${remaining}s 后重发"
                delay(1000L)
                remaining--
            }
            binding.btnSendCode.text = "发送验证码"
            binding.btnSendCode.isEnabled = true
        }
    }
}
