package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseBottomSheetFragment
import app.model.wrapper.OverviewFragmentHolder
import com.landevia.todo.databinding.DialogStatisticsSettingsBinding
import app.todo.dao.PermissionUtils

/**
 * 统计设置弹窗，用于选择统计内容：
 * - 开放模式、自控模式、沉浸模式（默认全选）
 * - 是否在统计中包含定时任务、定时活动
 */
class StatisticsSettingsDialog : BaseBottomSheetFragment() {

    lateinit var settingsStore: OverviewFragmentHolder

    private lateinit var binding: DialogStatisticsSettingsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogStatisticsSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = requireContext()
        val prefs = PermissionUtils.getStatisticsPreferences(ctx)
        // Each mode flag defaults to true when no value is stored yet, so a first open shows all
        // three modes checked.
        binding.cbModeOpen.isChecked = prefs.getBoolean("mode_open", true)
        binding.cbModeSelfControl.isChecked = prefs.getBoolean("mode_self_control", true)
        binding.cbModeImmersive.isChecked = prefs.getBoolean("mode_immersive", true)
        // Only the initial state is loaded here; nothing in this dialog writes the toggled values
        // back to storage.
        binding.switchIncludeFixed.isChecked = PermissionUtils.isFixedScheduleIncluded(ctx)

        // Done only dismisses; the checkbox states are not saved on this path.
        binding.btnDone.setOnClickListener { dismiss() }
    }
}
