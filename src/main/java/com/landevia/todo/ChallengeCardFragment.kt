/*
 * Shows the home-screen challenge card and redraws it whenever the repository's challenge-state
 * flow emits. The card has three layouts: ongoing (the `Ongoing` model aliased as
 * `ChallengeCardState`), open for sign-up (`Available`) and registered but not started
 * (`RegisteredUpcoming`). `refreshChallengeState` cancels the previous collection and starts a new
 * one in the view lifecycle scope. It runs on view creation, on resume, when the calendar is
 * expanded or collapsed, and after a successful check-in, registration or make-up. Each emission
 * is stored in `currentState`, and the click listeners and dialogs read it before acting. In the
 * ongoing layout, `renderCalendar` builds rows of day cells, and a missed day opens a make-up
 * dialog.
 */
package com.landevia.todo

import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import app.ui.model.ChallengeState
import app.ui.model.Ongoing as ChallengeCardState
import app.ui.model.Available as OpenChallengeState
import app.ui.model.RegisteredUpcoming as RegisteredChallengeState

import com.google.android.material.color.MaterialColors
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.databinding.FragmentChallengeCardBinding
import com.landevia.todo.model.ChallengeSeasonEntity
import com.landevia.todo.model.CheckinDayState
import com.landevia.todo.repository.ChallengeRepository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import app.lockdown.DateUtils

/**
 * 首页挑战赛入口卡片
 *
 * 状态：
 * 1. 未报名：展示赛季信息 + "立即报名"/"立即登录"按钮
 * 2. 已报名：展示赛季信息 + 倒计时
 * 3. 进行中：展示连续打卡、今日努力值、打卡按钮与日历
 *
 * 日历行为：
 * - 21天自律马拉松：默认只显示当前周，点击进度展开全部；7天自律热身赛：始终完整显示
 * - 漏打卡日期显示"补卡"文字，点击弹窗确认补卡
 */
class ChallengeCardFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; it is non-null only while the view exists.
     */
    private var _binding: FragmentChallengeCardBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView, so only
     * code tied to the view lifecycle may use it.
     */
    internal val binding get() = _binding!!

    /**
     * Created in onViewCreated, which runs before onResume, so both refresh calls find it
     * initialised.
     */
    private lateinit var challengeRepository: ChallengeRepository

    /**
     * Latest state from the flow; it stays null until the first emission, so clicks before then do
     * nothing.
     */
    internal var currentState: ChallengeState? = null
    /**
     * Kept so that each refresh can cancel the previous collector; without this, two collectors
     * could both write to the same views.
     */
    private var refreshJob: Job? = null
    /** 21天模式下控制展开/折叠：false=只显示当前周，true=显示全部 */
    internal var isExpanded = false
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
        timeZone = DateUtils.timeZone
    }
    /**
     * Fallback season title when the season number does not match the pattern, e.g. a start date
     * in March 2024 gives "2024年3月".
     */
    private val yearMonthFormat = SimpleDateFormat("yyyy年M月", Locale.getDefault()).apply {
        timeZone = DateUtils.timeZone
    }
    /**
     * Used for the start–end range on the card and for the date in the make-up dialog; the time
     * zone is taken from DateUtils so the shown day matches its day boundaries.
     */
    private val monthDayFormat = SimpleDateFormat("M月d日", Locale.getDefault()).apply {
        timeZone = DateUtils.timeZone
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        _binding = FragmentChallengeCardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the fragment does not hold destroyed views while it stays
        // alive without a view.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs again on every return to the screen, e.g. after LoginActivity or ChallengeActivity,
        // so login or registration changes show up. On first display it follows the onViewCreated
        // refresh and cancels that job.
        refreshChallengeState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The repository must exist before the refresh at the end of this method starts
        // collecting.
        challengeRepository = ChallengeRepository(requireContext())

        // This handler registers straight away without a dialog. It is active only until an
        // Available state is rendered, because that branch replaces it with the confirm-dialog or
        // login handler.
        binding.btnRegister.setOnClickListener {
            val state = currentState
            if (state is OpenChallengeState) {
                // authState.value is true when a user is logged in; logged-out users are sent to
                // LoginActivity instead.
                if (AuthManager.getInstance(requireContext()).authState.value) {
                    performRegister(state.season.id)
                } else {
                    val intent = Intent(
                        requireContext(),
                        LoginActivity::class.java
                    )
                    startActivity(intent)
                }
            }
        }

        binding.btnCheckin.setOnClickListener {
            val state = currentState
            // Rechecks the state at tap time because the button may have been drawn for an older
            // state.
            if (state is ChallengeCardState && state.canCheckinToday) {
                performCheckin(DateUtils.today())
            }
        }

        // A tap on the card opens ChallengeActivity only in the ongoing state; in other states the
        // tap is ignored.
        binding.root.setOnClickListener {
            val state = currentState
            if (state is ChallengeCardState) {
                startActivity(Intent(requireContext(), ChallengeActivity::class.java))
            }
        }

        refreshChallengeState()
    }

    // ========== 工具方法 ==========

    /**
     * 格式化赛季标题，去除月份中的前导零
     * @param season 赛季编号为 "yyyy-MM-Wn" 格式时解析为 "yyyy年M月（第n期）"，否则使用开始日期的年月
     */
    private fun formatSeasonTitle(season: ChallengeSeasonEntity): String {
        val prefix = if (season.isMarathon) "21天自律马拉松" else "7天自律热身赛"
        val seasonNo = season.seasonNo
        // The pattern is not anchored, so find matches it anywhere in seasonNo. The week part is a
        // single digit, so "W10" would match only as week 1.
        val regex = Regex("""(\d{4})-(\d{2})-W(\d)""")
        val match = regex.find(seasonNo)
        val dateText = if (match != null) {
            // Example: "2024-03-W2" gives "2024年3月（第2期）"; month.toInt() removes the leading zero.
            val (year, month, week) = match.destructured
            "${year}年${month.toInt()}月（第${week}期）"
        }
        else {
            yearMonthFormat.format(Date(season.startDate))
        }
        return "$prefix - $dateText"
    }

    private fun formatDate(millis: Long): String =
        monthDayFormat.format(Date(millis))

    /**
     * Returns at once unless the current state is Available; logged-out users get a login-required
     * dialog and no registration request is sent.
     */
    internal fun showRegisterDialog() {
        val state = currentState as? OpenChallengeState ?: return
        val authManager = AuthManager.getInstance(requireContext())
        if (!authManager.authState.value) {
            AlertDialog.Builder(requireContext())
                .setTitle("需要登录")
                .setMessage("请先登录后再报名参赛")
                .setPositiveButton("去登录") { dialog, _ ->
                    dialog.dismiss()
                }
                .setNegativeButton("取消", null)
                .show()
            return
        }
        val season = state.season
        // The confirmation uses season.title, not the formatted subtitle, and calls
        // performRegister only when the user confirms.
        AlertDialog.Builder(requireContext())
            .setTitle("确认报名")
            .setMessage(
                "确定要报名「${season.title}」吗？\n\n" +
                "比赛期间请每日获得${season.dailyPointsRequirement}努力值并打卡。"
            )
            .setPositiveButton("确认报名") { _, _ ->
                performRegister(season.id)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ========== 核心刷新 ==========

    private fun refreshChallengeState() {
        // Cancelling first ensures that only one collector writes to the views.
        refreshJob?.cancel()
        // Uses the view lifecycle scope so collection stops when the view is destroyed, before
        // binding becomes null.
        refreshJob = viewLifecycleOwner.lifecycleScope.launch {
            challengeRepository.getHomeChallengeState().collect { state ->
                currentState = state
                when (state) {
                    is ChallengeCardState -> {
                        val season = state.season

                        // Row 1: 标题
                        binding.tvSeasonSubtitle.text = formatSeasonTitle(season)
                        // The same views are shared by all three layouts, so each branch sets the
                        // visibility of every row it does not use.
                        binding.tvSeasonSubtitle.visibility = View.VISIBLE
                        binding.tvLoginHint.visibility = View.GONE
                        binding.tvChallengeBenefits.visibility = View.GONE
                        binding.tvSeasonRules.visibility = View.GONE
                        binding.tvProgress.visibility = View.GONE
                        // Row 2: 连续打卡
                        binding.tvConsecutive.visibility = View.VISIBLE
                        binding.tvConsecutive.text = "\uD83D\uDD25 连续打卡 ${state.registration.consecutiveDays} 天"
                        // Row 3: 周进度 + 已打卡天数（仅21天模式显示）
                        if (season.isMarathon) {
                            // 找到第一个可打卡/今日的日期
                            // 找不到时取已打卡的最大天数，都没有则为第1天
                            val firstIncomplete = state.calendar.firstOrNull {
                                it.status == CheckinDayState.DayStatus.CHECKABLE ||
                                it.status == CheckinDayState.DayStatus.TODAY
                            }
                            // Falls back to the highest checked day number and then to day 1, so
                            // an empty calendar still yields a week.
                            val displayDay = firstIncomplete?.dayNumber
                                ?: state.calendar.filter { it.status == CheckinDayState.DayStatus.CHECKED }.maxOfOrNull { it.dayNumber }
                                ?: 1
                            // Maps a day number to a week. For example, day 8 gives (8+6)/7 = 2
                            // and day 21 gives 27/7 = 3; the clamp keeps day 0 or days beyond 21
                            // within weeks 1 to 3.
                            val currentWeek = ((displayDay + 6) / 7).coerceIn(1, 3)
                            binding.tvProgressSummary.text = "第${currentWeek}周/共3周 · 已打卡 ${state.registration.totalCheckinDays}/${season.getTotalDays()} 天"
                            binding.tvProgressSummary.visibility = View.VISIBLE
                            // 展开/折叠箭头
                            binding.tvProgressSummary.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, if (isExpanded) R.drawable.ic_expand_less else R.drawable.ic_expand_more, 0
                            )
                            // The listener is set again on every emission; toggling only flips
                            // isExpanded and restarts the refresh so renderCalendar reads the new
                            // flag.
                            binding.tvProgressSummary.setOnClickListener {
                                isExpanded = !isExpanded
                                refreshChallengeState()
                            }
                        } else {
                            binding.tvProgressSummary.visibility = View.GONE
                        }

                        // Row 4: 今日已获得 + 按钮
                        binding.tvTodayPoints.visibility = View.VISIBLE
                        // Branches are checked in order: check-in allowed, then points already
                        // meeting the requirement, then a past check-in, then never checked in.
                        // For example, with a requirement of 100, 120 points and no check-in
                        // allowed, the button reads "今日已打卡".
                        if (state.canCheckinToday) {
                            binding.btnCheckin.visibility = View.VISIBLE
                            binding.btnCheckin.text = "今日打卡"
                            binding.btnCheckin.isEnabled = true
                            binding.btnCheckin.setIconResource(R.drawable.ic_check_circle)
                            binding.btnCheckin.iconTint = ColorStateList.valueOf(
                                MaterialColors.getColor(binding.btnCheckin.context, R.attr.colorPrimary, 0)
                            )
                            binding.tvTodayPoints.text = "今日已获 ${state.todayPoints} 努力值，可打卡"
                            binding.tvTodayPoints.setTextColor(
                                MaterialColors.getColor(binding.tvTodayPoints.context, R.attr.colorOnPrimary, resources.getColor(R.color.white_alpha_80, null))
                            )
                        } else if (state.todayPoints >= season.dailyPointsRequirement) {
                            binding.btnCheckin.visibility = View.VISIBLE
                            binding.btnCheckin.text = "今日已打卡"
                            binding.btnCheckin.isEnabled = false
                            binding.btnCheckin.setIconResource(R.drawable.ic_check_circle)
                            binding.btnCheckin.iconTint = ContextCompat.getColorStateList(requireContext(), R.color.landevia_text_disabled)
                            binding.tvTodayPoints.text = "今日已完成打卡"
                        } else if (state.registration.totalCheckinDays > 0) {
                            // 已报名且已打过卡，但今日努力值不足
                            binding.btnCheckin.visibility = View.VISIBLE
                            binding.btnCheckin.text = "今日努力值未达标"
                            binding.btnCheckin.isEnabled = false
                            binding.btnCheckin.setIconResource(R.drawable.ic_lock)
                            binding.btnCheckin.iconTint = ContextCompat.getColorStateList(requireContext(), R.color.landevia_text_disabled)
                            binding.tvTodayPoints.text = "今日已获 ${state.todayPoints}/${season.dailyPointsRequirement} 努力值"
                            binding.tvTodayPoints.setTextColor(resources.getColor(R.color.landevia_text_secondary, null))
                        } else {
                            // 已报名但从未打卡
                            binding.btnCheckin.visibility = View.VISIBLE
                            binding.btnCheckin.text = "打卡"
                            binding.btnCheckin.isEnabled = false
                            binding.btnCheckin.setIconResource(R.drawable.ic_lock)
                            binding.btnCheckin.iconTint = ContextCompat.getColorStateList(requireContext(), R.color.landevia_text_disabled)
                            binding.tvTodayPoints.text = "今日已获 ${state.todayPoints}/${season.dailyPointsRequirement} 努力值"
                            binding.tvTodayPoints.setTextColor(resources.getColor(R.color.landevia_text_secondary, null))
                        }

                        // Row 5: 日历区
                        renderCalendar(state.calendar, season.isMarathon)
                        binding.btnRegister.visibility = View.GONE
                        binding.tvCountdown.visibility = View.GONE
                    }
                    is OpenChallengeState -> {
                        val season = state.season
                        // Login state is read at render time, so logging in elsewhere takes effect
                        // on the next refresh, such as the one in onResume.
                        val isLoggedIn = AuthManager.getInstance(requireContext()).authState.value

                        if (isLoggedIn) {
                            // 已登录：显示报名信息
                            binding.tvSeasonSubtitle.text = formatSeasonTitle(season)
                            binding.tvSeasonSubtitle.visibility = View.VISIBLE
                            binding.tvProgress.text = "${formatDate(season.startDate)} - ${formatDate(season.endDate)}"
                            binding.tvProgress.visibility = View.VISIBLE
                            binding.tvSeasonRules.text = "每日 ${season.dailyPointsRequirement} 努力值即可打卡"
                            binding.tvSeasonRules.visibility = View.VISIBLE
                            // 倒计时：未开赛显示几日后开赛，进行中显示"进行中"
                            if (season.isUpcoming) {
                                // When daysUntilStart is null, the whole days between today and
                                // the start of the start day are computed. For example, a start 48
                                // hours ahead gives 172800000 / 86400000 = 2; a negative result
                                // shows "进行中".
                                val days = state.daysUntilStart ?: (((DateUtils.startOfDay(season.startDate) - DateUtils.today()) / (1000 * 60 * 60 * 24)).toInt())
                                binding.tvCountdown.visibility = View.VISIBLE
                                binding.tvCountdown.text = if (days > 0) "${days}天后开赛" else if (days == 0) "今日开赛" else "进行中"
                            } else if (season.isOngoing) {
                                binding.tvCountdown.visibility = View.VISIBLE
                                binding.tvCountdown.text = "进行中"
                            } else {
                                binding.tvCountdown.visibility = View.GONE
                            }
                            binding.tvLoginHint.visibility = View.GONE
                            binding.tvChallengeBenefits.visibility = View.VISIBLE
                        } else {
                            // 未登录：显示介绍 + "立即登录"按钮
                            binding.tvSeasonSubtitle.visibility = View.GONE
                            binding.tvProgress.visibility = View.GONE
                            binding.tvSeasonRules.visibility = View.GONE
                            binding.tvCountdown.visibility = View.GONE
                            binding.tvLoginHint.visibility = View.VISIBLE
                            binding.tvChallengeBenefits.visibility = View.VISIBLE
                        }

                        // Hides the rows that only the ongoing layout uses.
                        binding.tvConsecutive.visibility = View.GONE
                        binding.tvProgressSummary.visibility = View.GONE
                        binding.btnCheckin.visibility = View.GONE
                        binding.tvTodayPoints.visibility = View.GONE
                        binding.calendarGrid.visibility = View.GONE
                        binding.btnRegister.visibility = View.VISIBLE
                        // Re-enabled here because a failed or pending registration, or the
                        // registered layout, may have left it disabled.
                        binding.btnRegister.isEnabled = true

                        if (isLoggedIn) {
                            binding.btnRegister.text = "立即报名"
                            // Replaces the handler set in onViewCreated, so logged-in users now go
                            // through the confirmation dialog.
                            binding.btnRegister.setOnClickListener { showRegisterDialog() }
                        } else {
                            binding.btnRegister.text = "立即登录"
                            binding.btnRegister.setOnClickListener {
                                startActivity(Intent(requireContext(), LoginActivity::class.java))
                            }
                        }
                    }
                    is RegisteredChallengeState -> {
                        val season = state.season
                        binding.tvSeasonSubtitle.text = "${formatSeasonTitle(season)} · 已报名"
                        binding.tvSeasonSubtitle.visibility = View.VISIBLE
                        binding.tvLoginHint.visibility = View.GONE
                        binding.tvProgress.text = "${formatDate(season.startDate)} - ${formatDate(season.endDate)}"
                        binding.tvProgress.visibility = View.VISIBLE
                        binding.tvSeasonRules.text = "每日 ${season.dailyPointsRequirement} 努力值即可打卡"
                        binding.tvSeasonRules.visibility = View.VISIBLE
                        binding.tvCountdown.visibility = View.VISIBLE
                        // Here daysUntilStart is always a number; zero means the season starts
                        // today and negative values are shown as in progress.
                        binding.tvCountdown.text = when {
                            state.daysUntilStart > 0 -> "${state.daysUntilStart}天后开赛"
                            state.daysUntilStart == 0 -> "今日开赛"
                            else -> "进行中"
                        }
                        binding.tvChallengeBenefits.visibility = View.VISIBLE
                        binding.tvConsecutive.visibility = View.GONE
                        binding.tvProgressSummary.visibility = View.GONE
                        binding.btnCheckin.visibility = View.GONE
                        binding.tvTodayPoints.visibility = View.GONE
                        binding.calendarGrid.visibility = View.GONE
                        binding.btnRegister.visibility = View.VISIBLE
                        binding.btnRegister.text = "已报名"
                        // Disabled so the registered state cannot start a second registration.
                        binding.btnRegister.isEnabled = false
                    }
                    else -> {}
                }
            }
        }
    }

    // ========== 日历渲染 ==========

    /**
     * 渲染日历网格
     *
     * - 7天模式：始终完整1×7
     * - 21天模式：默认只显示当前周（含今日），点击展开完整3周
     */
    internal fun renderCalendar(days: List<CheckinDayState>, isMarathon: Boolean) {
        binding.calendarGrid.visibility = View.VISIBLE
        // The grid is cleared first because each refresh rebuilds all rows; without this, rows
        // would pile up.
        binding.calendarGrid.removeAllViews()

        // 确定要显示的日期列表
        val visibleDays = when {
            // An empty list shows an empty but visible grid.
            days.isEmpty() -> emptyList()
            isMarathon && !isExpanded -> {
                // 21天默认折叠：只显示包含今日的那一周
                val today = DateUtils.today()
                // 1. 找到今日在天数列表中的索引
                var todayIndex = days.indexOfFirst { it.date == today }
                // 2. 如果今日不在列表中，找第一个可打卡/今日日期
                if (todayIndex < 0) {
                    todayIndex = days.indexOfFirst {
                        it.status == CheckinDayState.DayStatus.CHECKABLE ||
                        it.status == CheckinDayState.DayStatus.TODAY
                    }
                }
                // 3. 如果仍然找不到，默认显示第一周
                if (todayIndex < 0) todayIndex = 0
                // 4. 计算该周的起始索引（按7天分组）
                val weekIndex = todayIndex / 7
                // For example, an index of 9 gives week 1 and a start of 7; weekEnd then caps the
                // slice at the list size, so a short last week is not overrun.
                val weekStart = weekIndex * 7
                // 5. 取出这一周的天（索引超范围时自动截断）
                val weekEnd = minOf(weekStart + 7, days.size)
                days.subList(weekStart, weekEnd)
            }
            else -> days // 7天始终完整，21天展开时完整
        }

        // Applied as a top margin to every row after the first.
        val rowSpacing = resources.getDimensionPixelSize(R.dimen.calendar_row_spacing)

        // 按每7天一行渲染
        visibleDays.chunked(7).forEachIndexed { rowIndex, rowDays ->
            val rowLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // 行间间距（除第一行外）
            if (rowIndex > 0) rowLayoutParams.topMargin = rowSpacing

            // A horizontal LinearLayout is built for each row of up to seven day cells.
            val rowLayout = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = rowLayoutParams
            }

            rowDays.forEach { dayState ->
                val dayView = layoutInflater.inflate(R.layout.item_challenge_day, rowLayout, false)
                // These throw if the item layout lacks the id, since findViewById returns null in
                // that case.
                val tvDayNumber = dayView.findViewById<TextView>(R.id.tv_day_number)!!
                val dayIndicator = dayView.findViewById<View>(R.id.day_indicator)!!
                val tvRemakeHint = dayView.findViewById<TextView>(R.id.tv_remake_hint)!!

                tvDayNumber.text = dayState.dayNumber.toString()
                // 过往未完成：显示补卡提示文字
                tvRemakeHint.visibility = if (dayState.status == CheckinDayState.DayStatus.MISSED)
                    View.VISIBLE else View.GONE

                // Statuses without their own branch, such as future days, use the future style and
                // get no click handler.
                when (dayState.status) {
                    CheckinDayState.DayStatus.CHECKED -> {
                        dayIndicator.setBackgroundResource(R.drawable.bg_day_checked)
                        tvDayNumber.setTextColor(resources.getColor(R.color.white, null))
                    }
                    CheckinDayState.DayStatus.CHECKABLE -> {
                        dayIndicator.setBackgroundResource(R.drawable.bg_day_checkable)
                        tvDayNumber.setTextColor(
                            MaterialColors.getColor(tvDayNumber.context, R.attr.colorPrimary, 0)
                        )
                    }
                    CheckinDayState.DayStatus.TODAY -> {
                        dayIndicator.setBackgroundResource(R.drawable.bg_day_today)
                        tvDayNumber.setTextColor(resources.getColor(R.color.landevia_text_primary, null))
                    }
                    CheckinDayState.DayStatus.MISSED -> {
                        dayIndicator.setBackgroundResource(R.drawable.bg_day_missed)
                        tvDayNumber.setTextColor(resources.getColor(R.color.landevia_red, null))
                        // Only missed days can be tapped; cells are recreated on every render, so
                        // no earlier listener is left behind.
                        dayView.setOnClickListener {
                            showRemakeDialog(dayState)
                        }
                    }
                    else -> {
                        dayIndicator.setBackgroundResource(R.drawable.bg_day_future)
                        tvDayNumber.setTextColor(resources.getColor(R.color.landevia_text_disabled, null))
                    }
                }

                rowLayout.addView(dayView)
            }

            binding.calendarGrid.addView(rowLayout)
        }
    }

    // ========== 操作 ==========

    internal fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /** 补卡确认弹窗 */
    private fun showRemakeDialog(day: CheckinDayState) {
        // Returns without a dialog if the card has left the ongoing state since it was drawn.
        val state = currentState as? ChallengeCardState ?: return

        AlertDialog.Builder(requireContext())
            .setTitle("补卡")
            .setMessage("确定要对 ${monthDayFormat.format(Date(day.date))} 进行补卡吗？")
            .setPositiveButton("确认补卡") { _, _ ->
                performRemake(state.season.id, day.date)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /** 打卡操作 */
    internal fun performCheckin(todayMillis: Long) {
        // The button is disabled and relabelled before the request so repeated taps cannot send
        // duplicates.
        viewLifecycleOwner.lifecycleScope.launch {
            binding.btnCheckin.isEnabled = false
            binding.btnCheckin.text = "打卡中..."
            // On success the refresh redraws the button from the new state; on failure it is
            // re-enabled with its check-in label.
            challengeRepository.checkin(todayMillis).onSuccess { checkin ->
                showToast("打卡成功！")
                refreshChallengeState() // 刷新全部状态
            }.onFailure { error ->
                showToast("打卡失败：${error.message}")
                binding.btnCheckin.isEnabled = true
                binding.btnCheckin.text = "今日打卡"
            }
        }
    }

    /** 报名操作 */
    internal fun performRegister(seasonId: Long) {
        // Follows the same pattern as check-in: disable while pending, refresh on success, restore
        // the button on failure.
        viewLifecycleOwner.lifecycleScope.launch {
            binding.btnRegister.isEnabled = false
            binding.btnRegister.text = "报名中..."
            challengeRepository.register(seasonId).onSuccess { registration ->
                showToast("报名成功！")
                refreshChallengeState()
            }.onFailure { error ->
                showToast("报名失败：${error.message}")
                binding.btnRegister.isEnabled = true
                binding.btnRegister.text = "立即报名"
            }
        }
    }

    /** 补卡操作 */
    internal fun performRemake(seasonId: Long, remakeMillis: Long) {
        // Unlike check-in and registration, no control is disabled while the request runs, so the
        // dialog could be confirmed again meanwhile.
        viewLifecycleOwner.lifecycleScope.launch {
            // The repository's remake call takes a Date, so the day's milliseconds are wrapped
            // here.
            val remakeDate = Date(remakeMillis)
            challengeRepository.remake(seasonId, remakeDate).onSuccess { checkin ->
                showToast("补卡成功！")
                refreshChallengeState()
            }.onFailure { error ->
                showToast("补卡失败：${error.message}")
            }
        }
    }
}
