/*
 * Shows the theme settings screen, with a radio group for light, dark or follow-system mode and a
 * card that previews the current accent color. The fragment collects the view model's theme-mode
 * and color-scheme flows to redraw these controls. A user's radio change goes to applyTheme, which
 * either rejects a non-light mode for non-premium users or saves it and applies the night mode
 * app-wide. suppressRadioListener is shared state: both places that check a radio from code raise
 * it first, so the change listener skips those changes.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import membership.StatusChecker
import app.ui.ThemeSettingsClickListener
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.data.ThemeSettings
import com.landevia.todo.theme.ThemeAccentPalette
import com.landevia.todo.viewmodel.ThemeSettingsViewModel
import com.landevia.todo.databinding.FragmentThemeSettingsBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 外观设置页面：姿态开关 + 配色
 *
 * - Fragment 仅负责 UI 绑定与事件转发
 * - 业务逻辑由 [ThemeSettingsViewModel] 承载
 * - 免费版仅允许使用 Light；切换 Dark/Follow-System 会被拦截
 */
class ThemeSettingsFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; every access uses !!, so touching it
     * outside the view lifecycle throws.
     */
    private var binding: FragmentThemeSettingsBinding? = null
    private val viewModel: ThemeSettingsViewModel by viewModels()

    /**
     *  防止程序代码设置选中状态时触发 OnCheckedChange 回调。
     */
    internal var suppressRadioListener = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentThemeSettingsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.toolbar.setNavigationOnClickListener(ThemeSettingsClickListener(this, 0))

        //  免费版强制浅色主题，并刷新可选项
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs before updatePremiumOptions in the same coroutine, so any stale non-light mode
            // is rewritten to light before the options are enabled or dimmed.
            enforcePremiumForTestMode()
            updatePremiumOptions()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The emitted user is ignored; each emission re-checks premium status, so a change in
            // membership refreshes which options are enabled.
            AuthManager.getInstance(requireContext()).userFlow.collect { _ ->
                updatePremiumOptions()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.themeModeFlow.collectLatest { mode ->
                suppressRadioListener = true
                // An unrecognised stored value, for example an empty string, falls back to
                // checking the follow-system radio.
                when (mode) {
                    "light" -> binding!!.radioLight.isChecked = true
                    "dark" -> binding!!.radioDark.isChecked = true
                    "follow_system" -> binding!!.radioFollowSystem.isChecked = true
                    else -> binding!!.radioFollowSystem.isChecked = true
                }
                // Checking a RadioButton calls the group's listener synchronously, so the flag is
                // already cleared again before the next value arrives.
                suppressRadioListener = false
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The color key is mapped through ThemeAccentPalette.fromId, and the swatch and label
            // are both taken from the returned entry.
            viewModel.colorSchemeFlow.collectLatest { colorKey ->
                val item = ThemeAccentPalette.fromId(colorKey)
                val appContext = requireContext()
                binding!!.accentPreviewSwatch.setCardBackgroundColor(
                    ContextCompat.getColor(appContext, item.colorRes)
                )
                binding!!.tvAccentCurrentName.setText(item.labelRes)
            }
        }

        // 点击 → 打开配色选择面板
        binding!!.cardAccentPick.setOnClickListener(ThemeSettingsClickListener(this, 1))

        // Only real user taps reach applyTheme, because code-driven checks return early while the
        // flag is raised.
        binding!!.radioGroupTheme.setOnCheckedChangeListener { _, checkedId ->
            if (suppressRadioListener) return@setOnCheckedChangeListener
            // 用户点击 → 写入 VM
            val mode = when (checkedId) {
                // These strings match the ones the theme-mode collector uses to pick a radio.
                R.id.radio_light -> "light"
                R.id.radio_dark -> "dark"
                R.id.radio_follow_system -> "follow_system"
                else -> return@setOnCheckedChangeListener
            }
            applyTheme(mode)
        }
    }

    /**
     * 免费版：清除可能残留的 dark/follow_system 偏好，强制覆盖为 light
     */
    private suspend fun enforcePremiumForTestMode() {
        // Premium users return here, and their stored mode is left untouched.
        if (StatusChecker.isPremium(requireContext())) return
        // 强制写回 light：覆盖可能残留的旧值
        if (ThemeSettings.getThemeMode(requireContext()) != "light") {
            ThemeSettings.setThemeMode(requireContext(), "light")
            // Applies the forced light mode immediately, without waiting for the view model's
            // flow.
            AppCompatDelegate.setDefaultNightMode(ThemeSettings.nightMode("light"))
        }
    }

    /**
     * 姿态 RadioButton 启用状态 + 透明度
     * 免费版：Dark / Follow-System 变灰不可点
     * 高级版：全部可用
     */
    private fun updatePremiumOptions() {
        // Evaluated on every call, so the result follows the current membership status rather than
        // the status when the view was created.
        val canUseAll = StatusChecker.isPremium(requireContext())
        binding!!.radioFollowSystem.isEnabled = canUseAll
        binding!!.radioDark.isEnabled = canUseAll
        binding!!.descFollowSystem.isClickable = canUseAll
        binding!!.descFollowSystem.isEnabled = canUseAll
        binding!!.descDark.isClickable = canUseAll
        binding!!.descDark.isEnabled = canUseAll

        // 免费版降低透明度提示不可用
        val alpha = if (canUseAll) 1.0f else 0.5f
        binding!!.radioFollowSystem.alpha = alpha
        binding!!.radioDark.alpha = alpha
        binding!!.descFollowSystem.alpha = alpha
        binding!!.descDark.alpha = alpha
    }

    internal fun applyTheme(mode: String) {
        // 拦截免费版用户对 dark/follow_system 的选择，恢复已保存的选项
        if (!StatusChecker.isPremium(requireContext()) && mode != "light") {
            Toast.makeText(requireContext(), R.string.freemium_theme_only_light, Toast.LENGTH_SHORT).show()
            suppressRadioListener = true
            val current = ThemeSettings.getThemeMode(requireContext())
            when (current) {
                "light" -> binding!!.radioLight.isChecked = true
                "dark" -> binding!!.radioDark.isChecked = true
                "follow_system" -> binding!!.radioFollowSystem.isChecked = true
                else -> binding!!.radioFollowSystem.isChecked = true
            }
            suppressRadioListener = false
            return
        }
        // Saves the mode through the view model first, then switches the app's default night mode
        // to the one matching the same string.
        viewModel.setThemeMode(mode)
        AppCompatDelegate.setDefaultNightMode(ThemeSettings.nightMode(mode))
    }
}
