/*
 * Lets the user create a habit, or edit one passed in the "habit" argument, and saves the result
 * as a HabitEntity. onViewCreated fills the fragment's fields either from that entity or from
 * defaults, then hands every button to HabitEditClickListener by index. It also listens for start
 * and end date results from the parent fragment manager. Picker results come back through the
 * callback factories (onRepeatConfirmed, onTimeWindowConfirmed, onIconSelected, onColorSelected);
 * each one sets a field and redraws its label or preview. saveHabit combines those fields with the
 * text inputs, applies the free-tier limit on amount habits, then inserts or updates through the
 * activity-scoped HabitViewModel and pops back.
 */
package com.landevia.todo

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.utils.IconParkIcons
import com.landevia.todo.viewmodel.HabitViewModel
import com.landevia.todo.databinding.FragmentHabitEditBinding
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import membership.StatusChecker
import app.lockdown.DateUtils

class HabitEditFragment : Fragment() {
    /**
     * Scoped to the activity, so the fragment shares this view model with the activity's other
     * users of it.
     */
    private val viewModel: HabitViewModel by activityViewModels()
    /**
     * Null in create mode; saveHabit uses it both as the copy base and to choose between update
     * and insert.
     */
    private var habit: HabitEntity? = null

    // 颜色选择
    private var selectedColorHex = "#2E8B57"

    /**
     * Icon key passed to IconParkIcons.getIconResId; "check" is what a new habit starts with.
     */
    private var iconId: String = "check"

    // 习惯类型: "simple"、"amount"，默认 simple
    internal var selectedHabitType = "simple"

    // 数值型习惯字段
    private var targetValue: Int = 1  // 目标量
    
    /**
     * Null means no unit; saveHabit turns a blank unit field into null.
     */
    private var unit: String? = null   // 单位（可选）

    private var increment: Int = 1  // 每次增量

    // 频率与时间段
    var frequency: String = "daily"
    var repeatDays: String = ""           // 例：weekly_fixed 时为 "1,2,3,4,5"（1=周一...7=周日）
    /**
     * Used by the weekly_flexible and monthly_flexible labels; a new habit starts at 7.
     */
    var frequencyCount: Int = 7           // 每周/每月不固定的天数
    /**
     * 0 means no cycle is set, so the cycle label shows the not-set text.
     */
    var cycleDays: Int = 0                // 周期长度（天）
    /**
     * These are time-window strings, not calendar dates: they go to timeWindowStart/timeWindowEnd
     * and are shown as "start - end" by updateRangeLabel.
     */
    var startDate: String? = null
    var endDate: String? = null
    // 起止日期（毫秒；结束为 0 表示一直持续）
    var startMillis: Long = 0L
    /**
     * 0 means the habit never ends; updateDateLabels shows the continuing text in that case.
     */
    var endMillis: Long = 0L


    private var _binding: FragmentHabitEditBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHabitEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    // 避免内存泄漏，清理视图绑定
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep a destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 获取传递的habit对象（如果是编辑模式）
        val bundle = arguments
        // API 33 added the typed getParcelable overload; older releases must use the deprecated
        // untyped one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            habit = bundle?.getParcelable("habit", HabitEntity::class.java)
        } else {
            @Suppress("DEPRECATION")
            habit = bundle?.getParcelable("habit")
        }

        binding.tvTitle.text = if (habit != null) "编辑习惯" else "新建习惯"

        // Index 0 is the back button; the buttons listed below get indices 1 to 7 in list order.
        binding.btnBack.setOnClickListener(HabitEditClickListener(this, 0))

        // 编辑模式：填充数据
        if (habit != null) {
            binding.etName.setText(habit!!.name)

            iconId = habit!!.iconId
            selectedColorHex = habit!!.colorHex
            updateIconPreview(iconId)
            updateColorPreview(habit!!.colorHex)
            // If the icon key has no resource, the lookup may throw; the check icon is used
            // instead.
            binding.btnSelectIcon.icon = try {
                requireContext().getDrawable(IconParkIcons.getIconResId(iconId))
            } catch (e: Exception) {
                requireContext().getDrawable(R.drawable.ic_iconpark_check)
            }
            binding.btnSelectIcon.text = ""
            // A null tint keeps the drawable's own colors instead of the button's tint.
            binding.btnSelectIcon.iconTint = null
            applyButtonTint(selectedColorHex)

            selectedHabitType = habit!!.habitType
            targetValue = habit!!.targetValue
            unit = habit!!.unit
            increment = habit!!.increment
            // Older records may store an empty frequency; they are treated as daily.
            frequency = habit!!.frequency.ifEmpty { "daily" }
            repeatDays = habit!!.repeatDays
            frequencyCount = habit!!.weeklyTarget
            cycleDays = habit!!.cycleLength
            startDate = habit!!.timeWindowStart
            endDate = habit!!.timeWindowEnd
            // A stored start of 0 or less is replaced by the current time, so the label shows a
            // real date.
            startMillis = if (habit!!.startDate > 0) habit!!.startDate else System.currentTimeMillis()
            endMillis = habit!!.endDate

            if (selectedHabitType == "amount") {
                binding.rbAmount.isChecked = true
                binding.llAmountSettings.visibility = View.VISIBLE
            } else {
                binding.rbSimple.isChecked = true
                binding.llAmountSettings.visibility = View.GONE
            }

            binding.etTargetValue.setText(targetValue.toString())
            binding.etUnit.setText(unit.orEmpty())
            binding.etIncrement.setText(increment.toString())

            updateFrequencyLabel()
            updateRangeLabel()
            updateDateLabels()
        }else{
            binding.btnSelectIcon.icon = requireContext().getDrawable(IconParkIcons.getIconResId(iconId))
            binding.btnSelectIcon.text = ""
            binding.btnSelectIcon.iconTint = null
            updateIconPreview(iconId)
            applyButtonTint(selectedColorHex)
            updateColorPreview(selectedColorHex)

            binding.rbSimple.isChecked = true        // simple
            binding.llAmountSettings.visibility = View.GONE

            // 默认时间与频率：起始=今日、结束=一直持续、每天
            startMillis = System.currentTimeMillis()
            endMillis = 0L
            frequency = "daily"
            repeatDays = ""
            frequencyCount = 7
            cycleDays = 0
            updateDateLabels()
            updateFrequencyLabel()
        }

        // Any unexpected checked id counts as simple; the amount section is shown only for amount.
        binding.rgHabitType.setOnCheckedChangeListener { _, checked ->
            selectedHabitType = when(checked) {
                binding.rbSimple.id -> "simple"
                binding.rbAmount.id -> "amount"
                else -> "simple"
            }
            binding.llAmountSettings.visibility = if (selectedHabitType == "amount") View.VISIBLE else View.GONE
        }

        // 频率与时间段、起止日期、图标与颜色选择，保存
        listOf(binding.btnSelectIcon, binding.btnSelectColor, binding.btnSave, binding.btnRepeatDays, binding.btnTimeWindow,
            binding.btnStartDate, binding.btnEndDate).forEachIndexed { i, v -> v.setOnClickListener(HabitEditClickListener(this, i + 1)) }

        // 监听起始日期返回结果
        parentFragmentManager.setFragmentResultListener("habit_fragment_start_date", viewLifecycleOwner) { _, result ->
            startMillis = result.getLong("selectedStartMillis", System.currentTimeMillis())
            updateDateLabels()
        }
        // 监听结束日期返回结果
        parentFragmentManager.setFragmentResultListener("habit_fragment_end_date", viewLifecycleOwner) { _, result ->
            endMillis = if (result.getBoolean("selectedNoConstraints", false)) 0L else result.getLong("selectedEndMillis", 0L)
            updateDateLabels()
        }
    }

    /**
     * Returns a callback rather than handling the event directly; each call replaces all four
     * repeat fields together, then rebuilds the repeat label.
     */
    fun onRepeatConfirmed(): (String, String, Int, Int) -> Unit = { frequency, repeatDays, count, cycle ->
        this.frequency = frequency
        this.repeatDays = repeatDays
        frequencyCount = count
        cycleDays = cycle
        updateFrequencyLabel()
    }

    /**
     * Either end may be null; updateRangeLabel and saveHabit treat the window as set only when
     * both ends are present.
     */
    fun onTimeWindowConfirmed(): (String?, String?) -> Unit = { start, end ->
        startDate = start
        endDate = end
        updateRangeLabel()
    }

    fun onIconSelected(): (String) -> Unit = { iconId ->
        this.iconId = iconId
        val resId = IconParkIcons.getIconResId(iconId)
        binding.btnSelectIcon.icon = requireContext().getDrawable(resId)
        binding.btnSelectIcon.text = ""
        binding.btnSelectIcon.iconTint = null //null意味着使用原始图标颜色
        updateIconPreview(iconId)
    }

    fun onColorSelected(): (String) -> Unit = { colorHex ->
        selectedColorHex = colorHex
        applyButtonTint(colorHex)
        updateColorPreview(colorHex)
    }

    /**
     * The whole save runs in lifecycleScope; the count query moves to the IO dispatcher, and the
     * binding reads and navigation stay on the main thread.
     */
    fun saveHabit(name: String) {
        lifecycleScope.launch {
            // 非会员新建 amount 类型习惯时最多 3 个
            if (selectedHabitType == "amount") {
                // A habit counts as new here when it is unsaved (null or id <= 0) or when an
                // existing habit is being switched to amount. Editing an amount habit that already
                // exists skips the limit.
                val isNewAmountHabit = (habit == null || habit!!.id <= 0) || habit!!.habitType != "amount"
                if (isNewAmountHabit && !StatusChecker.isPremiumMember(requireContext())) {
                    val db = (requireActivity().application as LandeViaApplication).database
                    val count = withContext(Dispatchers.IO) {
                        db.habitDao().countActiveAmountHabitsDirect()
                    }
                    // With three active amount habits already stored, a fourth is refused and the
                    // user is sent to the upgrade screen with the message.
                    if (count >= 3) {
                        val msg = getString(R.string.freemium_amount_habit_limit_message, 3)
                        navigateWithMessage(
                            message = msg,
                            actionId = R.id.action_nav_habit_edit_to_member_upgrade
                        )
                        return@launch
                    }
                }
            }

            if (selectedHabitType == "amount") {
                // 校验必填的目标量与增量
                val targetText = binding.etTargetValue.text.toString().trim()
                val incrementText = binding.etIncrement.text.toString().trim()
                if (targetText.isEmpty()) {
                    binding.etTargetValue.error = "请输入目标量"
                    return@launch
                }
                if (incrementText.isEmpty()) {
                    binding.etIncrement.error = "请输入每次增量"
                    return@launch
                }
                // Only empty input is rejected; text that does not parse as an Int, such as "abc",
                // quietly becomes 1.
                targetValue = targetText.toIntOrNull() ?: 1
                increment = incrementText.toIntOrNull() ?: 1
                val unitText = binding.etUnit.text.toString().trim()
                unit = unitText.ifEmpty { null }
            } else {
                // 非数值型：使用默认值
                targetValue = 1
                increment = 1
                unit = null
            }
            // The time window is kept only as a pair; if either end is missing, both are saved as
            // null.
            val safeStartDate = if (startDate != null && endDate != null) startDate else null
            val safeEndDate = if (startDate != null && endDate != null) endDate else null


            // Copying from the existing entity keeps its id and any fields this screen does not
            // edit. A new habit starts from HabitEntity defaults for everything not set below.
            val base = habit ?: HabitEntity(
                name = name,
                iconId    = iconId,
            )

            val habitToSave = base.copy(
                name            = name,
                iconId          = iconId,
                colorHex        = selectedColorHex,
                habitType       = selectedHabitType,
                targetValue     = targetValue,
                unit            = unit,
                increment       = increment,
                frequency       = frequency,
                weeklyTarget    = frequencyCount,
                repeatDays      = repeatDays,
                cycleLength     = cycleDays,
                startDate       = startMillis,
                endDate         = endMillis,
                timeWindowStart = safeStartDate,
                timeWindowEnd   = safeEndDate,
            )

            // Only a stored entity (id > 0) is updated; an entity that was passed in with id 0 is
            // inserted as new.
            if (habit != null && habit!!.id > 0) {
                viewModel.update(habitToSave)
            } else {
                viewModel.insert(habitToSave)
            }

            // Pops straight after the view model call, without waiting for the write to finish.
            findNavController().popBackStack()
        }
    }

    /**
     * Shows the message as a toast and also passes it to the target destination under the
     * "message" key.
     */
    private fun navigateWithMessage(message: String, actionId: Int) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        findNavController().navigate(actionId, Bundle().apply { putString("message", message) })
    }

    // =======================
    // 提取的重复逻辑方法
    // =======================
    fun applyButtonTint(selectedHex: String) {
        // Color.parseColor throws on a bad hex string, so the color button falls back to the
        // default green.
        try {
            binding.btnSelectColor.backgroundTintList =
                ColorStateList.valueOf(Color.parseColor(selectedHex))
        } catch (e: Exception) {
            // 解析失败时使用默认颜色
            binding.btnSelectColor.backgroundTintList =
                ColorStateList.valueOf(Color.parseColor("#2E8B57"))
        }
    }

    private fun updateColorPreview(colorHex: String) {
        try {
            val color = Color.parseColor(colorHex)
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
            }
            binding.viewPreviewBg.background = drawable
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "颜色格式错误", Toast.LENGTH_SHORT).show()
        }
    }

    // 更新图标预览
    private fun updateIconPreview(iconId: String) {
        try {
            val resId = IconParkIcons.getIconResId(iconId)
            binding.ivPreviewIcon.setImageResource(resId)
        } catch (e: Exception) {
            // 解析失败时使用默认图标
            binding.ivPreviewIcon.setImageResource(R.drawable.ic_iconpark_check)
        }
    }

    private fun updateFrequencyLabel() {
        val text = when (frequency) {
            "daily" -> "每天"
            "weekly_fixed" -> {
                if (repeatDays.isEmpty()) "每周固定（未选择）"
                else {
                    // Tokens that are not numbers are dropped. Each day number is mapped to its
                    // weekday label, for example "1,3" gives Monday then Tuesday's neighbor
                    // Wednesday, as labels[0] and labels[2].
                    val list = repeatDays.split(",").mapNotNull { it.toIntOrNull() }
                    val labels = listOf("周一","周二","周三","周四","周五","周六","周日")
                    "每周固定：" + list.map { labels[it-1] }.joinToString("、")
                }
            }
            "weekly_flexible" -> "每周不固定：${frequencyCount}天"
            "monthly_fixed" -> {
                if (repeatDays.isEmpty()) "每月固定（未选择）"
                else {
                    // Days are sorted numerically before display, so "15,1" is shown as 1 then 15.
                    val list = repeatDays.split(",").mapNotNull { it.toIntOrNull() }
                    "每月固定：" + list.sorted().joinToString("、") + "号"
                }
            }
            "monthly_flexible" -> "每月不固定：${frequencyCount}天"
            "cycle" -> {
                // For example, cycleDays 7 with repeatDays "3,1" reads as a 7-day cycle with
                // check-in on days 1 and 3. An empty repeatDays means every day of the cycle.
                if (cycleDays > 0) {
                    val repeatAllDays = if (repeatDays.isEmpty()) "全部" else {
                        val list = repeatDays.split(",").mapNotNull { it.toIntOrNull() }
                        "第${list.sorted().joinToString("、")}天"
                    }
                    "周期${cycleDays}天，${repeatAllDays}需要打卡"
                } else "周期（未设置）"
            }
            else -> "每天"
        }
        binding.btnRepeatDays .text = text
    }

    // 更新时间段显示
    private fun updateRangeLabel() {
        // Without both ends the window is shown as unrestricted, which matches what saveHabit
        // stores.
        val text = if (startDate != null && endDate != null) "$startDate - $endDate" else "无限制"
        binding.btnTimeWindow .text = text
    }

    // 更新日期文案：起始日期与结束日期
    internal fun updateDateLabels() {
        // Both dates are formatted as yyyy-MM-dd in DateUtils.BEIJING_TZ rather than the device
        // zone.
        val startFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
            timeZone = DateUtils.BEIJING_TZ
        }
        // A start of 0 shows the today text.
        val startText = if (startMillis > 0) startFormat.format(startMillis) else "今日"
        binding.btnStartDate .text = startText

        val endText = if (endMillis == 0L) "一直持续" else startFormat.format(endMillis)
        binding.btnEndDate .text = endText
    }
}
