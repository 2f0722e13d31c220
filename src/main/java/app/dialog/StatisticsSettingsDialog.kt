/*
 * Bottom sheet where three mode checkboxes and a fixed-schedule switch are loaded from the
 * statistics preferences when the view is created. Pressing Done writes all four values back, and
 * then, if an overview holder was injected, triggers both statistic reloads on that holder's view
 * model.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseBottomSheetFragment
import app.model.wrapper.OverviewFragmentHolder
import com.landevia.todo.databinding.DialogStatisticsSettingsBinding
import app.todo.dao.PermissionUtils
import com.landevia.todo.viewmodel.loadAllSummaries
import com.landevia.todo.viewmodel.loadFocusDistribution

/**
 * 统计设置弹窗，用于选择统计内容：
 * - 开放模式、自控模式、沉浸模式（默认全选）
 * - 是否在统计中包含定时任务、定时活动
 */
class StatisticsSettingsDialog : BaseBottomSheetFragment() {

    /**
     * The opener must set this before Done is pressed; otherwise the reload is skipped.
     */
    lateinit var settingsStore: OverviewFragmentHolder

    private lateinit var binding: DialogStatisticsSettingsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogStatisticsSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = requireContext()
        val prefs = PermissionUtils.getStatisticsPreferences(ctx)
        // Each mode defaults to true, so on first use all three boxes start checked.
        binding.cbModeOpen.isChecked = prefs.getBoolean("mode_open", true)
        binding.cbModeSelfControl.isChecked = prefs.getBoolean("mode_self_control", true)
        binding.cbModeImmersive.isChecked = prefs.getBoolean("mode_immersive", true)
        // The switch is read through PermissionUtils, but Done stores it under
        // include_fixed_schedule in the same preferences object.
        binding.switchIncludeFixed.isChecked = PermissionUtils.isFixedScheduleIncluded(ctx)

        // Done saves the choices, reloads the overview's figures with them and dismisses.
        binding.btnDone.setOnClickListener {
            // apply() commits asynchronously; the keys match the ones read above, so reopening the
            // dialog shows the saved state.
            prefs.edit()
                .putBoolean("mode_open", binding.cbModeOpen.isChecked)
                .putBoolean("mode_self_control", binding.cbModeSelfControl.isChecked)
                .putBoolean("mode_immersive", binding.cbModeImmersive.isChecked)
                .putBoolean("include_fixed_schedule", binding.switchIncludeFixed.isChecked)
                .apply()
            // The opener hands the overview in; a dialog restored after recreation has none.
            if (::settingsStore.isInitialized) settingsStore.fragment.viewModel.run { loadAllSummaries(); loadFocusDistribution() }
            dismiss()
        }
    }
}
