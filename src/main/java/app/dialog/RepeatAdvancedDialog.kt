/*
 * Bottom sheet for choosing a repeat rule: daily, fixed weekdays, a number of days per week, fixed
 * days of the month, a number of days per month, or a cycle. Four mutable fields hold the current
 * choice and its details, starting from the constructor arguments, and updateFrequencyViews
 * redraws the check marks and detail texts from them. Each option row gets a
 * HabitRepeatClickListener built with this dialog and an index from 0 to 5. onCreateView verifies
 * every required view before binding, and the binding is usable only until onDestroyView.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.base.BaseBottomSheetFragment
import com.landevia.todo.databinding.DialogHabitRepeatAdvancedBinding
import com.landevia.todo.R
import com.landevia.todo.dialog.HabitRepeatClickListener

/**
 * Only onConfirm is kept as a property; the four initial values just seed the mutable fields
 * below, which can then change independently.
 */
class RepeatAdvancedDialog(
    initialFrequency: String,
    initialRepeatDays: String,
    initialDayCount: Int,
    initialCycleDays: Int,
    val onConfirm: (String, String, Int, Int) -> Unit
) : BaseBottomSheetFragment() {
    /**
     * No-argument constructor for framework recreation: empty strings, zero counts, a callback
     * that ignores its arguments, and restoredWithoutCallback set.
     */
    constructor() : this("", "", 0, 0, { _, _, _, _ -> }) { restoredWithoutCallback = true }

    private var _binding: DialogHabitRepeatAdvancedBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    // 保存当前选择的主频率
    var frequency = initialFrequency

    // 保存具体的重复日数据
    var repeatDays = initialRepeatDays

    // 保存统计数量数据（每周x次、每月x次）
    var dayCount = initialDayCount

    // 保存周期数据
    var cycleDays = initialCycleDays

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_habit_repeat_advanced, container, false)
        // 逐个查找必需的视图，缺失时抛出异常
        var id = R.id.iv_cycle_check
        val ivCycleCheck = view.findViewById<View>(R.id.iv_cycle_check) as ImageView?
        if (ivCycleCheck != null) {
            id = R.id.iv_daily_check
            val ivDailyCheck = view.findViewById<View>(R.id.iv_daily_check) as ImageView?
            if (ivDailyCheck != null) {
                id = R.id.iv_monthly_fixed_check
                val ivMonthlyFixedCheck = view.findViewById<View>(R.id.iv_monthly_fixed_check) as ImageView?
                if (ivMonthlyFixedCheck != null) {
                    id = R.id.iv_monthly_flexible_check
                    val ivMonthlyFlexibleCheck =
                        view.findViewById<View>(R.id.iv_monthly_flexible_check) as ImageView?
                    if (ivMonthlyFlexibleCheck != null) {
                        id = R.id.iv_weekly_fixed_check
                        val ivWeeklyFixedCheck =
                            view.findViewById<View>(R.id.iv_weekly_fixed_check) as ImageView?
                        if (ivWeeklyFixedCheck != null) {
                            id = R.id.iv_weekly_flexible_check
                            val ivWeeklyFlexibleCheck =
                                view.findViewById<View>(R.id.iv_weekly_flexible_check) as ImageView?
                            if (ivWeeklyFlexibleCheck != null) {
                                id = R.id.ll_cycle
                                val llCycle = view.findViewById<View>(R.id.ll_cycle) as LinearLayout?
                                if (llCycle != null) {
                                    id = R.id.ll_daily
                                    val llDaily = view.findViewById<View>(R.id.ll_daily) as LinearLayout?
                                    if (llDaily != null) {
                                        id = R.id.ll_monthly_fixed
                                        val llMonthlyFixed =
                                            view.findViewById<View>(R.id.ll_monthly_fixed) as LinearLayout?
                                        if (llMonthlyFixed != null) {
                                            id = R.id.ll_monthly_flexible
                                            val llMonthlyFlexible =
                                                view.findViewById<View>(R.id.ll_monthly_flexible) as LinearLayout?
                                            if (llMonthlyFlexible != null) {
                                                id = R.id.ll_weekly_fixed
                                                val llWeeklyFixed =
                                                    view.findViewById<View>(R.id.ll_weekly_fixed) as LinearLayout?
                                                if (llWeeklyFixed != null) {
                                                    id = R.id.ll_weekly_flexible
                                                    val llWeeklyFlexible =
                                                        view.findViewById<View>(R.id.ll_weekly_flexible) as LinearLayout?
                                                    if (llWeeklyFlexible != null) {
                                                        id = R.id.tv_cycle_info
                                                        val tvCycleInfo =
                                                            view.findViewById<View>(R.id.tv_cycle_info) as TextView?
                                                        if (tvCycleInfo != null) {
                                                            id = R.id.tv_monthly_fixed_days
                                                            val tvMonthlyFixedDays =
                                                                view.findViewById<View>(R.id.tv_monthly_fixed_days) as TextView?
                                                            if (tvMonthlyFixedDays != null) {
                                                                id = R.id.tv_monthly_flexible_days
                                                                val tvMonthlyFlexibleDays =
                                                                    view.findViewById<View>(R.id.tv_monthly_flexible_days) as TextView?
                                                                if (tvMonthlyFlexibleDays != null) {
                                                                    id = R.id.tv_weekly_fixed_days
                                                                    val tvWeeklyFixedDays =
                                                                        view.findViewById<View>(R.id.tv_weekly_fixed_days) as TextView?
                                                                    if (tvWeeklyFixedDays != null) {
                                                                        id = R.id.tv_weekly_flexible_days
                                                                        val tvWeeklyFlexibleDays =
                                                                            view.findViewById<View>(R.id.tv_weekly_flexible_days) as TextView?
                                                                        if (tvWeeklyFlexibleDays != null) {
                                                                            // Reached only when all seventeen views exist; the
                                                                            // cast still requires the layout root to be a
                                                                            // ScrollView.
                                                                            val root = view as ScrollView
                                                                            _binding = DialogHabitRepeatAdvancedBinding.bind(root)
                                                                            // The binding wraps this same root instance, which
                                                                            // becomes the fragment's view.
                                                                            return root
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the failing id into a readable resource name for the message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so destroyed views are not kept; updateFrequencyViews must not run after this
        // point.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化UI状态
        updateFrequencyViews()

        // Indices 0 to 5 correspond to the rows daily, weekly fixed, weekly flexible, monthly
        // fixed, monthly flexible and cycle; each listener is given this dialog.
        binding.llDaily.setOnClickListener(
            HabitRepeatClickListener(
                this,
                0
            )
        )
        binding.llWeeklyFixed.setOnClickListener(
            HabitRepeatClickListener(
                this,
                1
            )
        )
        binding.llWeeklyFlexible.setOnClickListener(
            HabitRepeatClickListener(
                this,
                2
            )
        )
        binding.llMonthlyFixed.setOnClickListener(
            HabitRepeatClickListener(
                this,
                3
            )
        )
        binding.llMonthlyFlexible.setOnClickListener(
            HabitRepeatClickListener(
                this,
                4
            )
        )
        binding.llCycle.setOnClickListener(HabitRepeatClickListener(this, 5))
    }

    /**
     * Rebuilds the option display from frequency, repeatDays, dayCount and cycleDays. It first
     * hides every check mark and detail text, then shows the check for the option matching
     * frequency and, when that option's data is in range, its detail. Hiding first keeps a
     * previously chosen option from staying marked, and the method must be called again after
     * those fields change because the views do not observe them.
     */
    fun updateFrequencyViews() {
        // 重置所有视图状态
        binding.ivDailyCheck.setVisibility(View.GONE)
        binding.ivWeeklyFixedCheck.setVisibility(View.GONE)
        binding.ivWeeklyFlexibleCheck.setVisibility(View.GONE)
        binding.ivMonthlyFixedCheck.setVisibility(View.GONE)
        binding.ivMonthlyFlexibleCheck.setVisibility(View.GONE)
        binding.ivCycleCheck.setVisibility(View.GONE)
        binding.tvWeeklyFixedDays.setVisibility(View.GONE)
        binding.tvWeeklyFlexibleDays.setVisibility(View.GONE)
        binding.tvMonthlyFixedDays.setVisibility(View.GONE)
        binding.tvMonthlyFlexibleDays.setVisibility(View.GONE)
        binding.tvCycleInfo.setVisibility(View.GONE)

        // At most one branch applies; an unmatched frequency shows nothing, since everything was
        // hidden above.
        when (frequency) {
            "daily" -> {
                binding.ivDailyCheck.setVisibility(View.VISIBLE)
            }

            "weekly_fixed" -> {
                binding.ivWeeklyFixedCheck.setVisibility(View.VISIBLE)
                // 显示固定星期详情
                if (repeatDays.isNotEmpty()) {
                    val days =
                        repeatDays.split(",").mapNotNull { it.toIntOrNull() }
                    val dayNames = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
                    // Day 1 maps to index 0, so "1,3" shows 周一、周三; the numbers keep their stored
                    // order and are not sorted.
                    val selectedDayNames = days.map { dayNames[it - 1] }
                    binding.tvWeeklyFixedDays.setText(selectedDayNames.joinToString("、"))
                    binding.tvWeeklyFixedDays.setVisibility(View.VISIBLE)
                } else {
                    binding.tvWeeklyFixedDays.setVisibility(View.GONE)
                }
            }

            "weekly_flexible" -> {
                binding.ivWeeklyFlexibleCheck.setVisibility(View.VISIBLE)
                // 显示每周x次详情
                if (dayCount > 0 && dayCount < 7) {
                    binding.tvWeeklyFlexibleDays.setText("每周" + dayCount + "天")
                    binding.tvWeeklyFlexibleDays.setVisibility(View.VISIBLE)
                } else {
                    binding.tvWeeklyFlexibleDays.setVisibility(View.GONE)
                }
            }

            "monthly_fixed" -> {
                binding.ivMonthlyFixedCheck.setVisibility(View.VISIBLE)
                // 显示固定每月几号详情
                if (repeatDays.isNotEmpty()) {
                    // Blank or non-numeric pieces are dropped before sorting.
                    val days =
                        repeatDays.split(",").mapNotNull { it.toIntOrNull() }
                    // Unlike the weekly case, the numbers are sorted, e.g. "15,1" shows 1、15号.
                    val daysText =
                        days.sorted().joinToString("、") + "号"
                    binding.tvMonthlyFixedDays.setText(daysText)
                    binding.tvMonthlyFixedDays.setVisibility(View.VISIBLE)
                } else {
                    binding.tvMonthlyFixedDays.setVisibility(View.GONE)
                }
            }

            "monthly_flexible" -> {
                binding.ivMonthlyFlexibleCheck.setVisibility(View.VISIBLE)
                // 显示每月x天详情
                if (dayCount > 0 && dayCount < 31) {
                    binding.tvMonthlyFlexibleDays.setText("每月" + dayCount + "天")
                    binding.tvMonthlyFlexibleDays.setVisibility(View.VISIBLE)
                } else {
                    binding.tvMonthlyFlexibleDays.setVisibility(View.GONE)
                }
            }

            "cycle" -> {
                binding.ivCycleCheck.setVisibility(View.VISIBLE)
                // A zero cycle length hides the detail; any other value, including a negative one,
                // shows it.
                if (cycleDays != 0) {
                    val weekNumbersText =
                        if (repeatDays.isEmpty()) "全部" else {
                            val parts =
                                repeatDays.split(",").mapNotNull { it.toIntOrNull() }
                            val weekNumbersList = parts
                                .sorted().joinToString("、")
                            "第" + weekNumbersList + "天"
                        }
                    val cycleText = "周期" + cycleDays + "天，" + weekNumbersText + "需要打卡"
                    binding.tvCycleInfo.setText(cycleText)
                    binding.tvCycleInfo.setVisibility(View.VISIBLE)
                } else {
                    binding.tvCycleInfo.setVisibility(View.GONE)
                }
            }
        }
    }
}
