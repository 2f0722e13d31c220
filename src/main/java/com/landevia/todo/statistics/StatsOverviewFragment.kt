/*
 * Drives a statistics overview screen: it fills summary texts from StatisticsViewModel LiveData,
 * draws a focus-distribution pie chart with a legend grid, and lists app usage for one selected
 * day. onViewCreated wires click and fragment-result listeners, each built from this fragment plus
 * an integer code, sets the toolbar, and starts the loads; observers then push every new value
 * into the binding. App usage goes through a permission check, then an IO-thread database refresh
 * and read, then into the adapter, with the full list kept in fields for the view-all dialog.
 * selectedDate is shared state kept between the earliest allowed date and today. While it is
 * today, a main-thread Handler reloads the data every five seconds; onResume starts this loop and
 * onPause and onDestroyView stop it.
 */
package com.landevia.todo.statistics

import android.app.AppOpsManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.landevia.todo.MainActivity
import com.landevia.todo.R
import com.landevia.todo.adapter.AppUsageBarChartAdapter
import com.landevia.todo.dialog.AppUsageAllListDialog
import com.landevia.todo.dialog.AppUsageWeekTrendDialog
import com.landevia.todo.model.AppUsageStatsEntity
import com.landevia.todo.repository.AppUsageStatsRepository
import com.landevia.todo.utils.AppLoader
import com.landevia.todo.viewmodel.StatisticsViewModel
import com.landevia.todo.viewmodel.loadAllSummaries
import com.landevia.todo.viewmodel.loadFocusDistribution
import app.zalvebex.TodoDistributionAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder as DialogBuilder
import com.landevia.todo.databinding.FragmentStatsOverviewBinding
import app.model.wrapper.DistributionRangeToggleListener
import app.model.wrapper.FocusDistributionLegendRow
import app.model.wrapper.OverviewClickListener
import app.model.wrapper.OverviewFragmentHolder
import app.model.wrapper.OverviewResultListener
import app.model.wrapper.PaletteIds
import androidx.core.content.ContextCompat as ColorResolver
import statsui.DurationValueFormatter
import app.dialog.StatisticsSettingsDialog
import app.lockdown.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StatsOverviewFragment : Fragment() {

    val viewModel: StatisticsViewModel by viewModels()
    lateinit var appUsageRepository: AppUsageStatsRepository
    lateinit var appUsageAdapter: AppUsageBarChartAdapter
    /**
     * Backing binding, non-null only from onCreateView until onDestroyView clears it; b throws a
     * NullPointerException if read outside that window, including from a late coroutine or handler
     * tick.
     */
    var _b: FragmentStatsOverviewBinding? = null
    private val b get() = _b!!

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_statistics, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_statistics_settings -> {
                StatisticsSettingsDialog().apply {
                    settingsStore = OverviewFragmentHolder(
                        this@StatsOverviewFragment
                    )
                }.show(childFragmentManager, "StatisticsSettingsDialog")
                true
            }
            else -> false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _b = FragmentStatsOverviewBinding.inflate(inflater, container, false)
        return b.root
    }

    /**
     * Holds the whole filtered list for the selected day, not just the eight rows shown, so
     * showAppUsageAllList can pass every app to its dialog.
     */
    var appUsageList: List<AppUsageStatsEntity> = emptyList()
    /**
     * Largest usage time in appUsageList, or 1 when the list is empty; it is handed to the
     * all-list dialog as its period.
     */
    var appUsageMaxDuration = 1L

    /**
     * Formats dates in the yyyy-MM-dd pattern in DateUtils' time zone. Because this pattern is
     * fixed-width and zero-padded, the string compareTo calls in this class give calendar order.
     */
    val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
        timeZone = DateUtils.timeZone
    }
    /**
     * Starts as today's date string; onViewCreated recomputes it and raises it to the earliest
     * allowed date if needed.
     */
    var selectedDate = DATE_FORMAT.format(Date())

    /**
     * Bound to the main looper, so the refresh runnable and the UI work it triggers run on the
     * main thread.
     */
    val handler = Handler(Looper.getMainLooper())
    var refreshRunnable: Runnable? = null
    /**
     * Guards scheduleAutoRefresh and cancelAutoRefresh so that at most one refresh runnable is
     * posted at a time.
     */
    var isRefreshing = false
    val REFRESH_INTERVAL_MS = 5000L
    lateinit var distributionLegendAdapter: TodoDistributionAdapter
    var distributionLegendItems: List<FocusDistributionLegendRow> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        // Results posted under this key reach an OverviewResultListener with code 1; the listener
        // is tied to the view lifecycle and is removed when the view is destroyed.
        childFragmentManager.setFragmentResultListener("focus_cumulative_start_date", viewLifecycleOwner, OverviewResultListener(this, 1))
        b.areaFocusCumulativeBody.setOnClickListener(OverviewClickListener(this, 3))
        b.btnFocusStartDate.setOnClickListener(OverviewClickListener(this, 4))
        b.areaFocusDailyBody.setOnClickListener(OverviewClickListener(this, 5))
        b.tvFocusDailyDate.setOnClickListener(OverviewClickListener(this, 6))
        b.btnFocusDailyPrev.setOnClickListener(OverviewClickListener(this, 7))
        b.btnFocusDailyNext.setOnClickListener(OverviewClickListener(this, 8))
        b.cardTask.setOnClickListener(OverviewClickListener(this, 9))
        b.cardHabit.setOnClickListener(OverviewClickListener(this, 10))
        b.cardApp.setOnClickListener(OverviewClickListener(this, 11))
        // The distribution card is built before it is observed, because the observer uses
        // distributionLegendAdapter, which is lateinit.
        setupFocusDistributionCard()
        observeFocusDistribution()

        // 將統計頁 Toolbar 設為 ActionBar
        (requireActivity() as MainActivity).setSupportActionBar(b.statisticsToolbar)

        // 設置 Toolbar
        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(true)

        val context = requireContext()
        appUsageRepository = AppUsageStatsRepository(context)
        val pm = requireContext().packageManager
        appUsageAdapter = AppUsageBarChartAdapter(pm) { entity ->
            AppUsageWeekTrendDialog.newInstance(entity.packageName)
                .show(childFragmentManager, "AppUsageWeekTrendDialog")
        }
        b.rvAppUsageChart.layoutManager = LinearLayoutManager(context)
        b.rvAppUsageChart.adapter = appUsageAdapter

        // Recomputed here, not only at field init, so a recreated view starts on the current day
        // and not on the day the fragment was created.
        selectedDate = DATE_FORMAT.format(Date())
        val earliest = DateUtils.earliestAllowedDate()
        if (selectedDate.compareTo(earliest) < 0) {
            selectedDate = earliest
        }
        b.tvAppDate.text = selectedDate
        b.btnAppNextDay.isEnabled = false
        // Recomputes both arrows from the clamped date, so "previous" turns off when today is
        // already the earliest allowed date.
        updateNavButtons()

        b.btnAppPrevDay.setOnClickListener(OverviewClickListener(this, 12))

        b.btnAppNextDay.setOnClickListener(OverviewClickListener(this, 13))

        b.btnAppViewAll.setOnClickListener(OverviewClickListener(this, 14))

        b.tvAppPermissionHint.setOnClickListener(OverviewClickListener(this, 15))

        // Checks the permission and reads usage for selectedDate. The repeating refresh is started
        // separately in onResume.
        loadAppUsageChartData()
        // Pomodoro Summary
        val prefs = requireContext().getSharedPreferences("statistics_settings", android.content.Context.MODE_PRIVATE)
        // 設置預設時間範圍
        val defaultViewIndex = prefs.getInt("default_view", 1)
        // An unreadable stored index falls back to WEEK, because getOrNull returns null for any
        // value outside the enum's range.
        val defaultTimeRange = TimeRange.values().getOrNull(defaultViewIndex) ?: TimeRange.WEEK
        viewModel.mutableTimeRange.value = defaultTimeRange

        // 加載所有統計數據
        viewModel.loadAllSummaries()
        viewModel.loadFocusDistribution()

        // 累計專注次數
        viewModel.dailyFocusCount.observe(viewLifecycleOwner, Observer { count ->
            b.tvFocusCumulativeCount.text = count.toString()
        })

        // 累計專注時長
        viewModel.streakCount.observe(viewLifecycleOwner, Observer { minutes ->
            val hours = minutes / 60
            // Splits total minutes into hours and leftover minutes, for example 135 gives 2 and
            // 15.
            val remainingMinutes = minutes % 60
            b.tvFocusCumulativeHours.text = hours.toString()
            b.tvFocusCumulativeMins.text = remainingMinutes.toString()
        })

        // Observe 平均專注時間
        viewModel.averageFocus.observe(viewLifecycleOwner, Observer { minutes ->
            val totalMinutes = minutes.toInt()
            // The value is converted to Int first, so any fraction of a minute is dropped before
            // the split.
            val hours = totalMinutes / 60
            val remainingMinutes = totalMinutes % 60
            b.tvFocusCumulativeAvgHours.text = hours.toString()
            b.tvFocusCumulativeAvgMins.text = remainingMinutes.toString()
        })

        // 累計專注起始日期
        viewModel.rangeLabel.observe(viewLifecycleOwner, Observer { label ->
            b.btnFocusStartDate.text = "${getString(R.string.focus_cumulative_start_date)} $label"
        })

        // 每日專注日期
        viewModel.selectedLabel.observe(viewLifecycleOwner, Observer { label ->
            b.tvFocusDailyDate.text = label
        })

        // 每日專注次數
        viewModel.completedCount.observe(viewLifecycleOwner, Observer { count ->
            b.tvFocusDailyCount.text = count.toString()
        })

        // 每日專注時長
        viewModel.pomodoroCount.observe(viewLifecycleOwner, Observer { minutes ->
            val hours = minutes / 60
            val remainingMinutes = minutes % 60
            // Below one hour, the hour number and its label are hidden and only minutes remain, so
            // 45 shows just "45", while 75 shows 1 hour and 15.
            if (hours > 0) {
                b.tvFocusDailyHours.text = hours.toString()
                b.tvFocusDailyHours.visibility = android.view.View.VISIBLE
                b.tvFocusDailyHoursLabel.visibility = android.view.View.VISIBLE
                b.tvFocusDailyMins.text = remainingMinutes.toString()
                b.tvFocusDailyMins.visibility = android.view.View.VISIBLE
            } else {
                b.tvFocusDailyHours.visibility = android.view.View.GONE
                b.tvFocusDailyHoursLabel.visibility = android.view.View.GONE
                b.tvFocusDailyMins.text = remainingMinutes.toString()
                b.tvFocusDailyMins.visibility = android.view.View.VISIBLE
            }
        })

        // 任務完成率
        viewModel.taskProgress.observe(viewLifecycleOwner, Observer { progress ->
            b.tvTaskRate.text = progress
        })

        // 習慣完成率
        viewModel.monthProgress.observe(viewLifecycleOwner, Observer { monthProgress ->
            b.tvHabitCompletion.text = monthProgress
        })
    }

    private fun setupFocusDistributionCard() {
        val card = b.includeFocusDistribution
        // Legend rows are laid out two per row; the adapter gets only the first six rows, see
        // below.
        distributionLegendAdapter = TodoDistributionAdapter(0)
        card.listView.layoutManager = GridLayoutManager(requireContext(), 2)
        card.listView.adapter = distributionLegendAdapter

        childFragmentManager.setFragmentResultListener(
            "focus_distribution_date_range",
            viewLifecycleOwner,
            OverviewResultListener(this, 0)
        )

        // The card's footerView is used as the range toggle group, and it always starts with the
        // day button checked.
        val toggleGroup = card.footerView as MaterialButtonToggleGroup
        toggleGroup.check(R.id.btn_distribution_day)
        toggleGroup.addOnButtonCheckedListener(DistributionRangeToggleListener(this))

        (card.progressBar as android.widget.ImageView).setOnClickListener(
            OverviewClickListener(this, 0)
        )
        (card.chartView as android.widget.ImageView).setOnClickListener(
            OverviewClickListener(this, 1)
        )
        (card.endButton as com.google.android.material.button.MaterialButton).setOnClickListener(
            OverviewClickListener(this, 2)
        )
    }

    private fun observeFocusDistribution() {
        viewModel.taskDetails.observe(viewLifecycleOwner, Observer { state ->
            state ?: return@Observer
            val card = b.includeFocusDistribution
            card.subtitleView.text = state.rangeLabel
            card.valueView.text = state.summaryText
            // In the empty state only titleView stays visible, and the pie, value text and legend
            // list are hidden. The reverse holds when there is data.
            card.titleView.visibility = if (state.isEmpty) android.view.View.VISIBLE else android.view.View.GONE
            (card.summaryView as PieChart).visibility = if (state.isEmpty) View.GONE else View.VISIBLE
            card.valueView.visibility = if (state.isEmpty) View.GONE else View.VISIBLE
            (card.listView as RecyclerView).visibility = if (state.isEmpty) View.GONE else View.VISIBLE
            val chart = card.summaryView as PieChart
            if (state.isEmpty) {
                distributionLegendItems = emptyList()
                chart.data = null
                chart.invalidate()
                distributionLegendAdapter.submitList(emptyList())
                card.endButton.visibility = View.GONE
            } else {
                val ctx = requireContext()
                // Picks one of three string formats, for example 90 gives hours and minutes (1,
                // 30), 120 gives hours only (2), and 45 or 0 gives minutes only.
                fun formatMinutes(m: Int): String {
                    val h = m / 60
                    val mi = m % 60
                    return when {
                        h > 0 && mi > 0 -> getString(R.string.focus_distribution_duration_hm, h, mi)
                        h > 0 -> getString(R.string.focus_distribution_duration_h, h)
                        else -> getString(R.string.focus_distribution_duration_m, mi)
                    }
                }
                val slices = state.slices
                // Colors cycle through the first six palette entries by slice index, so the
                // seventh slice reuses the first slice's color. The legend rows get the same
                // colors, so the two always match.
                val pieColors = List(slices.size) { i ->
                    ColorResolver.getColor(ctx, PaletteIds.colorIds[i % 6])
                }
                val textPrimary = ColorResolver.getColor(ctx, R.color.landevia_text_primary)
                val textSecondary = ColorResolver.getColor(ctx, R.color.landevia_text_secondary)
                val textDisabled = ColorResolver.getColor(ctx, R.color.landevia_text_disabled)
                chart.description.isEnabled = false
                chart.legend.isEnabled = false
                chart.setUsePercentValues(false)
                chart.setDrawHoleEnabled(false)
                chart.setTransparentCircleRadius(0f)
                chart.setDrawCenterText(false)
                chart.setRotationEnabled(false)
                chart.setHighlightPerTapEnabled(false)
                // With touch turned off, the chart cannot be rotated, highlighted or tapped, so
                // taps on the pie do nothing.
                chart.setTouchEnabled(false)
                chart.setDrawEntryLabels(true)
                chart.setEntryLabelColor(textPrimary)
                chart.setEntryLabelTextSize(11f)
                chart.setEntryLabelTypeface(android.graphics.Typeface.DEFAULT)
                chart.setExtraOffsets(24f, 16f, 24f, 16f)
                chart.setMinOffset(0f)
                // A non-empty state can still have no slices. The chart is then cleared, but the
                // legend below is still rebuilt, as an empty list.
                if (slices.isEmpty()) {
                    chart.data = null
                    chart.invalidate()
                } else {
                    // Long labels are cut to seven characters plus an ellipsis, so no label on the
                    // chart is longer than eight characters. The legend rows get the full slice.
                    val pieEntries = slices.map { slice ->
                        val displayLabel = if (slice.label.length > 8) {
                            "${slice.label.take(7)}…"
                        } else slice.label
                        PieEntry(slice.minutes.toFloat(), displayLabel)
                    }
                    val dataSet = PieDataSet(pieEntries, "").apply {
                        colors = pieColors
                        sliceSpace = 1.5f
                        selectionShift = 0f
                        setDrawValues(true)
                        valueTextColor = textSecondary
                        valueTextSize = 12f
                        valueTypeface = android.graphics.Typeface.DEFAULT
                        // Values are drawn outside the slices on leader lines, and the extra
                        // offsets set above leave room around the pie for these labels.
                        yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
                        valueLineColor = textDisabled
                        valueLineWidth = 1f
                        valueLinePart1Length = 0.35f
                        valueLinePart2Length = 0.55f
                        valueLinePart1OffsetPercentage = 78f
                        isValueLineVariableLength = true
                        isUsingSliceColorAsValueLineColor = false
                    }
                    chart.data = com.github.mikephil.charting.data.PieData(dataSet).apply {
                        setDrawValues(true)
                        setValueFormatter(DurationValueFormatter(::formatMinutes, 2))
                    }
                    chart.invalidate()
                }
                distributionLegendItems = slices.mapIndexed { index, slice ->
                    FocusDistributionLegendRow(
                        slice,
                        pieColors[index],
                        formatMinutes(slice.minutes)
                    )
                }
                // At most six legend rows are shown, and endButton appears only when there are
                // more than six. The full list stays in distributionLegendItems.
                val showExpand = distributionLegendItems.size > 6
                distributionLegendAdapter.submitList(
                    distributionLegendItems.take(6)
                )
                card.endButton.visibility =
                    if (state.isEmpty || !showExpand) android.view.View.GONE else android.view.View.VISIBLE
            }
            // Runs for both empty and filled states, so the arrows match the latest range.
            updateDistributionNavButtons()
        })
    }

    fun loadAppUsageChartData() {
        // 在協程中讀取使用統計，避免阻塞主線程
        viewLifecycleOwner.lifecycleScope.launch {
            // Launched in the view lifecycle scope, so the coroutine is cancelled when the view is
            // destroyed. This early check skips the work if the fragment is already detached.
            if (!isAdded) return@launch

            // 先檢查權限（輕量級操作）
            val context = requireContext()
            val appOpsManager = context.getSystemService(android.content.Context.APP_OPS_SERVICE) as AppOpsManager
            // On API 29 and up, unsafeCheckOpNoThrow is used. Older versions use the deprecated
            // checkOpNoThrow. Both return a mode and do not throw.
            val mode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.packageName)
            } else {
                @Suppress("DEPRECATION")
                appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.packageName)
            }

            // Any mode other than MODE_ALLOWED, including default and ignored, is treated as no
            // access: only the permission hint is shown, and no database work is done.
            if (mode != AppOpsManager.MODE_ALLOWED) {
                // 沒有權限，在主線程直接處理 UI
                b.tvAppPermissionHint.visibility = View.VISIBLE
                b.tvAppEmpty.visibility = View.GONE
                b.layoutAppHeader.visibility = View.GONE
                b.rvAppUsageChart.visibility = View.GONE
                b.btnAppViewAll.visibility = View.GONE
                b.tvAppHint.visibility = View.GONE
                b.tvAppDisclaimer.visibility = View.GONE
                return@launch
            }

            // 有權限，顯示圖表
            b.tvAppPermissionHint.visibility = View.GONE

            // 在IO线程更新并读取数据库
            val appContext = requireContext().applicationContext
            val selfPackageName = requireContext().packageName
            // Today's stats are written from the live usage data before reading. A past day is
            // refreshed only if AppLoader decides it needs it. The read then drops zero-usage rows
            // and this app's own package.
            val statsList = withContext(Dispatchers.IO) {
                // Today is recomputed here, so a load that runs after midnight treats the old
                // selectedDate as a past day.
                val todayDateStr = DATE_FORMAT.format(java.util.Date())
                if (selectedDate == todayDateStr) {
                    AppLoader.updateUsageStatsToDatabase(appContext)
                } else {
                    AppLoader.refreshHistoricalDayIfNeeded(appContext, selectedDate)
                }

                appUsageRepository.getTodayStats(selectedDate)
                    .filter { it.usageTimeMs > 0 && it.packageName != selfPackageName }
            }

            // 检查Fragment是否仍然附加到Activity
            if (!isAdded) return@launch

            // For an empty list the fallback is 1 and not 0; the value is still passed to the
            // adapter and the dialog.
            val maxDuration = statsList.maxOfOrNull { it.usageTimeMs } ?: 1L

            appUsageList = statsList
            appUsageMaxDuration = maxDuration

            // 更新 UI
            appUsageAdapter.maxDuration = maxDuration
            // The chart shows the top eight entries in the order the repository returned them, and
            // the view-all button appears only when there are more than eight.
            appUsageAdapter.submitList(statsList.take(8))

            val hasMoreApps = statsList.size > 8
            b.btnAppViewAll.visibility = if (statsList.isNotEmpty() && hasMoreApps) View.VISIBLE else View.GONE
            updateNavButtons()

            // 如果沒有統計數據，顯示空狀態
            if (statsList.isEmpty()) {
                b.tvAppEmpty.visibility = View.VISIBLE
                b.layoutAppHeader.visibility = View.GONE
                b.rvAppUsageChart.visibility = View.GONE
                b.btnAppViewAll.visibility = View.GONE
                b.tvAppHint.visibility = View.GONE
                b.tvAppDisclaimer.visibility = View.GONE
            } else {
                b.tvAppEmpty.visibility = View.GONE
                b.layoutAppHeader.visibility = View.VISIBLE
                b.rvAppUsageChart.visibility = View.VISIBLE
                b.tvAppHint.visibility = View.VISIBLE
                b.tvAppDisclaimer.visibility = View.VISIBLE
            }
        }
    }

    fun shiftSelectedDate(days: Int) {
        val calendar = Calendar.getInstance(DateUtils.timeZone)
        // Steps from the current selection in the DateUtils time zone. For example, days = -1
        // moves back one day and days = 1 moves forward one day, including across month and year
        // ends.
        calendar.time = DATE_FORMAT.parse(selectedDate) ?: Date()
        calendar.add(Calendar.DAY_OF_YEAR, days)
        val today = DATE_FORMAT.format(java.util.Date())
        val newDate = DATE_FORMAT.format(calendar.time)
        // A date after today is rejected silently; the next-day button is normally disabled there
        // anyway.
        if (newDate.compareTo(today) > 0) return

        // A date before the earliest allowed one opens an information dialog, but only while the
        // fragment is attached, and leaves the selection unchanged.
        if (newDate.compareTo(DateUtils.earliestAllowedDate()) < 0) {
            if (isAdded) {
                DialogBuilder(requireContext()).apply {
                    setTitle(R.string.app_usage_earliest_date_dialog_title)
                    setMessage(R.string.app_usage_earliest_date_dialog_message)
                    setPositiveButton(R.string.app_usage_earliest_date_dialog_button, null)
                }.show()
            }
            return
        }

        selectedDate = newDate
        b.tvAppDate.text = selectedDate
        updateNavButtons()
        loadAppUsageChartData()
        // Live polling runs only while today is shown; moving to a past day stops it, because past
        // data does not change.
        if (selectedDate == today) {
            scheduleAutoRefresh()
        } else {
            cancelAutoRefresh()
        }
    }

    fun navigateToStatsDetail(type: String) {
        // Any type other than the three known ones returns without navigating.
        val destinationId = when (type) {
            "pomodoro" -> R.id.nav_stats_pomodoro_detail
            "task" -> R.id.nav_stats_task_detail
            "habit" -> R.id.nav_stats_habit_detail
            else -> return
        }

        // 获取当前ViewModel中的时间范围
        val currentTimeRange = viewModel.timeRange.value as TimeRange?
            ?: TimeRange.DAY

        // 准备参数
        val args = Bundle().apply {
            // Passed under the key "timeRange" as a Serializable, so the detail destination must
            // read it with that key.
            putSerializable("timeRange", currentTimeRange)
        }

        // 创建导航动画选项
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.nav_main_tab_host, false)
            .setEnterAnim(R.anim.slide_in_right)
            .setExitAnim(R.anim.slide_out_left)
            .setPopEnterAnim(R.anim.slide_in_left)
            .setPopExitAnim(R.anim.slide_out_right)
            .build()

        // 执行导航
        findNavController()
            .navigate(destinationId, args, navOptions)
    }

    /** Opens the app-usage detail screen, which sits on the activity's graph above the tabs. */
    fun openUsageStats() {
        // No arguments are passed and the back stack is not popped, so back returns to this
        // fragment.
        requireActivity().findNavController(R.id.nav_host_fragment).navigate(R.id.nav_stats_app_detail, null, NavOptions.Builder()
            .setEnterAnim(R.anim.slide_in_right).setExitAnim(R.anim.slide_out_left)
            .setPopEnterAnim(R.anim.slide_in_left).setPopExitAnim(R.anim.slide_out_right).build())
    }

    fun showAppUsageAllList() {
        // Nothing opens before data is loaded, and the tag check stops a second dialog from
        // opening on a fast double tap.
        if (appUsageList.isEmpty()) return
        if (childFragmentManager.findFragmentByTag("AppUsageAllListDialog") != null) return
        val dialog = AppUsageAllListDialog()
        dialog.apps = appUsageList
        // The maximum single-app duration is passed as the dialog's period, so its bars use the
        // same scale as the chart here.
        dialog.periodMillis = appUsageMaxDuration
        dialog.subtitle = selectedDate
        dialog.show(childFragmentManager, "AppUsageAllListDialog")
    }

    /**
     * Does nothing if a loop is already running or the selected day is not today, so repeated
     * calls from onResume and shiftSelectedDate never stack runnables.
     */
    fun scheduleAutoRefresh() {
        if (isRefreshing) return
        if (selectedDate != DATE_FORMAT.format(Date())) return
        isRefreshing = true
        refreshRunnable = object : Runnable {
            override fun run() {
                loadAppUsageChartData()
                // The runnable reposts itself after each load, giving a load right away and then
                // one every 5000 ms until removeCallbacks is called.
                handler.postDelayed(this, REFRESH_INTERVAL_MS)
            }
        }
        handler.post(refreshRunnable!!)
    }

    fun cancelAutoRefresh() {
        if (!isRefreshing) return
        isRefreshing = false
        // Removing the stored runnable stops the chain, because each run only reposts itself.
        refreshRunnable?.let {
            handler.removeCallbacks(it)
            refreshRunnable = null
        }
    }

    fun updateNavButtons() {
        val today = DATE_FORMAT.format(Date())
        val earliest = DateUtils.earliestAllowedDate()
        // The arrows are enabled only strictly inside the range: on the earliest day, "previous"
        // is off; on today, "next" is off.
        b.btnAppPrevDay.isEnabled = selectedDate.compareTo(earliest) > 0
        b.btnAppNextDay.isEnabled = selectedDate.compareTo(today) < 0
    }

    fun updateDistributionNavButtons() {
        val card = b.includeFocusDistribution
        val isDayToggle = card.btnDistributionDay.isChecked
        val prevBtn = card.progressBar as android.widget.ImageView
        val nextBtn = card.chartView as android.widget.ImageView
        // In day mode, both arrows are disabled; in other modes, "previous" is always enabled.
        prevBtn.isEnabled = !isDayToggle
        val today = viewModel.dateFormat.format(Date())
        // "Next" is also disabled for a custom range. Otherwise it is enabled only while the
        // selected range ends before today, comparing the formatted strings.
        nextBtn.isEnabled = if (isDayToggle || viewModel.distributionRange == FocusDistributionRange.CUSTOM) {
            false
        } else {
            val (_, endDate) = viewModel.getSelectedDateRange()
            endDate.compareTo(today) < 0
        }
        // Disabled arrows are dimmed to 35 percent opacity, because the enabled state alone does
        // not change how an ImageView looks.
        prevBtn.alpha = if (prevBtn.isEnabled) 1f else 0.35f
        nextBtn.alpha = if (nextBtn.isEnabled) 1f else 0.35f
    }

    override fun onDestroyView() {
        // The loop is stopped before the binding is cleared, so no later tick calls
        // loadAppUsageChartData against a destroyed view.
        cancelAutoRefresh()
        _b = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // 每次返回統計頁面時重新加載摘要數據
        viewModel.loadAllSummaries()
        viewModel.loadFocusDistribution()
        // Skips the app-usage part if onViewCreated has not set the repository yet. Otherwise it
        // lowers nothing but raises selectedDate to a newer earliest-allowed date, then reloads.
        if (::appUsageRepository.isInitialized) {
            val earliest = DateUtils.earliestAllowedDate()
            if (selectedDate.compareTo(earliest) < 0) {
                selectedDate = earliest
                b.tvAppDate.text = selectedDate
                updateNavButtons()
            }
            loadAppUsageChartData()
        }
        // Restarts polling only if today is selected; together with onPause, this means the
        // five-second loop runs only while the screen is in the foreground.
        scheduleAutoRefresh()
    }

    override fun onPause() {
        super.onPause()
        // Stops polling while the fragment is not in the foreground; onResume starts it again.
        cancelAutoRefresh()
    }
}
