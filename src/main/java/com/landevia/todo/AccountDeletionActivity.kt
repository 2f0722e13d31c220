/*
 * Drives an account-deletion request through two rounds with the view model. The confirm button
 * first checks for a valid access token, then asks for the login password. The result of
 * submitPassword arrives on requestStatusLive, where ShowPasswordPrompt triggers requestDeletion
 * with the optional reason. The deletion outcome arrives on passwordResultLive. Both streams carry
 * one-shot events read through getContentIfNotHandled, so an event already consumed is not acted
 * on again after the observers are re-registered.
 */
package com.landevia.todo

import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.viewmodel.AccountDeletionViewModel
import com.landevia.todo.databinding.ActivityAccountDeletionBinding as StatisticsEditBinding
import state.AccountViewModelFactory
import state.DeletionFailed
import state.DeletionScheduled
import state.ShowMessage
import state.ShowPasswordPrompt
import kotlinx.coroutines.launch
import com.landevia.todo.theme.ThemeAccentPalette as ThemeColorUtils

/**
 * 账号注销页面
 *
 * 功能：发起账号注销申请、展示结果
 */
class AccountDeletionActivity : AppCompatActivity() {

    /**
     * Built by the factory from the application, so the view model and its live data outlive
     * recreation of this activity while onCreate re-attaches observers.
     */
    internal val viewModel: AccountDeletionViewModel by viewModels {
        AccountViewModelFactory(application)
    }

    private lateinit var binding: StatisticsEditBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and inflation so the inflated views use it.
        ThemeColorUtils.applyTheme(this)
        super.onCreate(savedInstanceState)

        binding = StatisticsEditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 设置ActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("注销账号")

        // 确认按钮点击
        binding.button.setOnClickListener {
            // Nothing is sent here. The token check and password dialog come first, and deletion
            // is requested only after the view model reports ShowPasswordPrompt.
            preCheckTokenAndShowPasswordDialog()
        }

        // 观察密码验证结果，验证通过后提交注销申请
        viewModel.requestStatusLive.observe(this) { event ->
            when (val content = event?.getContentIfNotHandled()) {
                is ShowPasswordPrompt -> {
                    // 提交注销申请，附带填写的注销原因（为空时不传）
                    val reason = binding.editText.text?.toString()?.takeIf { it.isNotBlank() }
                    // The reason is read from the field when the prompt event arrives, not when
                    // the button was tapped. Blank or whitespace-only text becomes null.
                    viewModel.requestDeletion(reason)
                }
                is ShowMessage -> {
                    Toast.makeText(this, content.message, Toast.LENGTH_LONG).show()
                    // 登录过期时退出页面
                    if (content.message == "登录已过期，请重新登录") {
                        // Only a message equal to this exact text ends the activity. Any other
                        // message just shows a toast and leaves the page open.
                        finish()
                    }
                }
                else -> {}
            }
        }

        // 观察注销申请结果
        viewModel.passwordResultLive.observe(this) { event ->
            when (val content = event?.getContentIfNotHandled()) {
                is DeletionScheduled -> {
                    // 申请成功，显示结果
                    showSuccessDialog(content)
                }
                is DeletionFailed -> {
                    Toast.makeText(this, content.message, Toast.LENGTH_LONG).show()
                }
                else -> {}
            }
        }

        // 页面加载时检查登录状态
        lifecycleScope.launch {
            // Runs in a coroutine after the layout is set. If the user is not logged in, it shows
            // the same expired-login text used elsewhere and closes the page.
            if (!AuthManager.getInstance(this@AccountDeletionActivity).isLoggedIn()) {
                Toast.makeText(
                    this@AccountDeletionActivity,
                    "登录已过期，请重新登录",
                    Toast.LENGTH_LONG
                ).show()
                finish()
            }
        }
    }
    
    /**
     * 校验登录凭证，有效时显示密码输入框
     */
    internal fun preCheckTokenAndShowPasswordDialog() {
        lifecycleScope.launch {
            val accessToken = AuthManager.getInstance(this@AccountDeletionActivity).getValidAccessToken()
            // A null token is treated the same as an expired login. The return keeps the password
            // dialog from opening on a finishing activity.
            if (accessToken == null) {
                Toast.makeText(this@AccountDeletionActivity, "登录已过期，请重新登录", Toast.LENGTH_LONG).show()
                finish()
                return@launch
            }
            
            // 凭证有效，显示密码输入框
            showPasswordInputDialog()
        }
    }

    /**
     * 显示密码输入对话框
     */
    private fun showPasswordInputDialog() {
        val input = EditText(this).apply {
            setPadding(48, 32, 48, 32)
            hint = "请输入登录密码验证"
            // Combining the text class with the password variation masks the typed characters.
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        AlertDialog.Builder(this)
            .setTitle("验证身份")
            .setMessage("请输入登录密码以确认注销操作")
            .setView(input)
            .setPositiveButton("确定") { _, _ ->
                val password = input.text.toString().takeIf { it.isNotBlank() }
                viewModel.submitPassword(password)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 显示申请成功对话框
     */
    private fun showSuccessDialog(result: DeletionScheduled) {
        // When the response has no scheduled time, this fallback phrase is placed inside the
        // parentheses of the message.
        val scheduledDate = result.response.deletionScheduledAt ?: "30天后"
        
        // Not cancelable, so back presses and outside taps cannot dismiss it. The only way out is
        // the button, which closes the page.
        AlertDialog.Builder(this)
            .setTitle("注销申请已提交")
            .setMessage("""
                您的账号将在30天后（$scheduledDate）彻底删除。
                
                在30天内，您可以正常使用所有功能。如需撤销，请前往「个人资料」页进行撤销操作。
                
                30天后账号彻底删除时，您将自动退出登录。
            """.trimIndent())
            .setCancelable(false)
            .setPositiveButton("确定") { _, _ ->
                finish()
            }
            .show()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation only finishes this activity, which returns to whatever screen is below it.
        finish()
        return true
    }
}
