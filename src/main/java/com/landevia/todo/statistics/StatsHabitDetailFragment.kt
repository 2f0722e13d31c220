/*
 * Shows a per-habit check-in report for one week, month or year, with tabs to pick the period
 * type, previous and next buttons, and a toolbar back button wired to shared listener objects.
 * reportType and the three offsets are the shared state: computeDateRange turns them into a
 * yyyy-MM-dd start and end pair in DateUtils.timeZone, and the date text, loadData and the adapter
 * all read that pair. onViewCreated builds the views, then runs the layout manager, title, date
 * text, weekday header and loadData in that order. loadData reads the habits and their check-ins
 * on the IO dispatcher, works out how many days each habit was due, and hands the rows to
 * ZalveBexAdapter on the main thread.
 */
package com.landevia.todo.statistics

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.landevia.todo.LandeViaApplication
import com.landevia.todo.R
import com.landevia.todo.databinding.FragmentStatsHabitDetailBinding
import com.landevia.todo.utils.HabitCheckInUtils
import com.landevia.todo.view.HabitCheckInGridView.ReportType
import com.landevia.todo.viewmodel.StatisticsViewModel
import app.lockdown.DateUtils
import app.zalvebex.ZalveBexAdapter
import app.zalvebex.ZalveBexItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.wrapper.HabitDetailTabListener
import app.model.wrapper.StatsHabitDetailClickListener

/**
 * 习惯打卡报告详情页Fragment
 */
class StatsHabitDetailFragment : Fragment(R.layout.fragment_stats_habit_detail) {

    companion object {
        /**
         * Used both as the starting value of every offset and as the int given to the navigation
         * listener.
         */
        const val defaultIndex = 0
    }

    // 偏移量，0=当前周期，-1=上一周期
    var weekOffset = defaultIndex
    /**
     * computeDateRange reads only the offset that matches reportType, so each period type keeps
     * its own position when the tab changes; positive values move forward in whole periods.
     */
    var monthOffset = defaultIndex
    var yearOffset = defaultIndex

    /**
     * Assigned in onViewCreated before loadData runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: ZalveBexAdapter
    /**
     * A new formatter on each use, as loadData formats off the main thread while updateDateText
     * parses on it. Its time zone must match the one computeDateRange uses, or parsed timestamps
     * shift by a day.
     */
    val dateFormat get() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).also {
        it.timeZone = DateUtils.timeZone
    }

    /**
     * Exposed as a plain Java field; every when in this class branches on it, and loadData
     * compares it before and after the background work.
     */
    @JvmField var reportType: ReportType = ReportType.WEEK

    private val viewModel: StatisticsViewModel by viewModels()

    /**
     * Non-null only between onViewCreated and onDestroyView; each binding!! outside that window
     * throws.
     */
    var binding: FragmentStatsHabitDetailBinding? = null

    /**
     * The activity's action bar is cleared first so it no longer holds the toolbar of the view
     * being torn down; binding is dropped last.
     */
    override fun onDestroyView() {
        val activity = activity as? AppCompatActivity
        activity?.setSupportActionBar(null)
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 配置 ViewBinding
        binding = FragmentStatsHabitDetailBinding.bind(view)

        // 配置 Toolbar，使用返回按钮
        val activity = activity as? AppCompatActivity
        // The back, previous and next buttons each get a StatsHabitDetailClickListener built with
        // this fragment and a different int: 0, 1 or 2.
        activity?.setSupportActionBar(binding!!.toolbar)
        binding!!.toolbar.setNavigationOnClickListener(
          StatsHabitDetailClickListener(this, defaultIndex)
        )

        val tabLayout = binding!!.tabLayout

        // Tabs are added in the order week, month, year, and the selection listener is attached
        // only after all three exist.
        val tabWeek = tabLayout.newTab()
        tabWeek.setText(R.string.habit_report_week)
        tabLayout.addTab(tabWeek)

        val tabMonth = tabLayout.newTab()
        tabMonth.setText(R.string.habit_report_month)
        tabLayout.addTab(tabMonth)

        val tabYear = tabLayout.newTab()
        tabYear.setText(R.string.habit_report_year)
        tabLayout.addTab(tabYear)

        tabLayout.addOnTabSelectedListener(HabitDetailTabListener(this))

        binding!!.btnPrev.setOnClickListener(
          StatsHabitDetailClickListener(this, 1)
        )
        binding!!.btnNext.setOnClickListener(
          StatsHabitDetailClickListener(this, 2)
        )

        val (startDate, endDate) = computeDateRange()

        // The adapter is created with the range for the current reportType; loadData later resets
        // that range through setDateRange before it submits rows.
        adapter = ZalveBexAdapter(reportType, startDate, endDate)
        binding!!.recyclerZalveBex.adapter = adapter

        setupLayoutManager()

        updateToolbarTitle()
        updateDateText()
        updateWeekdayHeader()
        loadData()
    }

    /**
     * Builds its own formatter instead of using dateFormat, but with the same pattern and time
     * zone, so the strings it returns parse back to local midnight.
     */
    fun computeDateRange(): Pair<String, String> {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = DateUtils.timeZone }
        val calendar = Calendar.getInstance(DateUtils.timeZone)
        val prefs = requireContext().getSharedPreferences("statistics_settings", Context.MODE_PRIVATE)
        // The week start is a Calendar day constant kept in the statistics_settings preferences,
        // with Monday as the default.
        val weekStart = prefs.getInt("week_start", Calendar.MONDAY)

        return when (reportType) {
            ReportType.WEEK -> {
                calendar.add(Calendar.WEEK_OF_YEAR, weekOffset)
                val dow = calendar.get(Calendar.DAY_OF_WEEK)
                // Days to step back to reach the week start. Example: Wednesday (4) with a Monday
                // start (2) gives 2, and with a Sunday start (1) gives 3; the +7 keeps the result
                // from going negative.
                val diff = (dow - weekStart + 7) % 7
                calendar.add(Calendar.DAY_OF_YEAR, -diff)
                val start = sdf.format(calendar.time)
                // The end is always six days after the start, so a week spans seven dates.
                calendar.add(Calendar.DAY_OF_YEAR, 6)
                val end = sdf.format(calendar.time)
                start to end
            }
            ReportType.MONTH -> {
                calendar.add(Calendar.MONTH, monthOffset)
                // The day is set to 1 only after the month shift; getActualMaximum then returns
                // that month's length, for example 28 or 29 for February.
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                val start = sdf.format(calendar.time)
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                val end = sdf.format(calendar.time)
                start to end
            }
            ReportType.YEAR -> {
                calendar.add(Calendar.YEAR, yearOffset)
                calendar.set(Calendar.MONTH, Calendar.JANUARY)
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                val start = sdf.format(calendar.time)
                calendar.set(Calendar.MONTH, Calendar.DECEMBER)
                calendar.set(Calendar.DAY_OF_MONTH, 31)
                val end = sdf.format(calendar.time)
                start to end
            }
        }
    }

    fun loadData() {
        val (startDate, endDate) = computeDateRange()
        // Both ends parse to local midnight, so endTs marks the start of the last day in the
        // range, not its end.
        val startTs = dateFormat.parse(startDate)!!.time
        val endTs = dateFormat.parse(endDate)!!.time
        // The type is captured before the coroutine so the result can be dropped if the tab
        // changes while the query runs.
        val requestedType = reportType

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val habits = (requireContext().applicationContext as LandeViaApplication).database.habitDao().getAllHabits()
            val items = habits.mapNotNull { habit ->
                val records = (requireContext().applicationContext as LandeViaApplication).database
                    .habitCheckInDao().getRecordsInRange(habit.id, startTs, endTs)
                // Check-ins are reduced to distinct yyyy-MM-dd strings, so several records on one
                // day count as one check-in.
                val dates = records.map { dateFormat.format(Date(it.checkInDate)) }.toSet()
                val checkInCount = dates.size
                // A start or end of 0 or less means no bound, and the range edge is used instead.
                // Otherwise the format-then-parse round trip moves the timestamp to the start of
                // its day.
                val habitStartTs = if (habit.startDate > 0) {
                    HabitCheckInUtils.dateFormat.parse(HabitCheckInUtils.dateFormat.format(Date(habit.startDate)))!!.time
                } else startTs
                val habitEndTs = if (habit.endDate > 0) {
                    HabitCheckInUtils.dateFormat.parse(HabitCheckInUtils.dateFormat.format(Date(habit.endDate)))!!.time
                } else endTs
                val effectiveStart = maxOf(startTs, habitStartTs)
                val effectiveEnd = minOf(endTs, habitEndTs)
                val totalDays = if (effectiveStart > effectiveEnd) {
                    0
                } else when (habit.frequency) {
                    "daily" -> ((effectiveEnd - effectiveStart) / 86_400_000L).toInt() + 1
                    "weekly_flexible" -> {
                        // Adds weeklyTarget, at least 1, once for each 7-day block that begins at
                        // effectiveStart. Example: a 10-day span starts blocks at day 0 and day 7,
                        // so the total is 2 × target.
                        val weeklyTarget = habit.weeklyTarget.coerceAtLeast(1)
                        var total = 0
                        var ts = effectiveStart
                        while (ts <= effectiveEnd) {
                            val weekEnd = minOf(ts + 518_400_000L, effectiveEnd)
                            if (weekEnd >= effectiveStart) total += weeklyTarget
                            ts += 604_800_000L
                        }
                        total
                    }
                    "weekly_fixed" -> {
                        // repeatDays is a comma list of weekdays; entries that are not numbers are
                        // skipped, and an empty set makes the habit due on 0 days.
                        val repeatDays = habit.repeatDays.split(",").mapNotNull { it.toIntOrNull() }.toSet()
                        if (repeatDays.isEmpty()) 0
                        else {
                            var total = 0
                            var ts = effectiveStart
                            while (ts <= effectiveEnd) {
                                val calDay = Calendar.getInstance(DateUtils.timeZone).apply { timeInMillis = ts }.get(Calendar.DAY_OF_WEEK)
                                // Converts Calendar's Sunday=1…Saturday=7 to Monday=1…Sunday=7, so
                                // Monday (2) becomes 1 and Sunday becomes 7.
                                val day = if (calDay == Calendar.SUNDAY) 7 else calDay - 1
                                if (day in repeatDays) total++
                                ts += 86_400_000L
                            }
                            total
                        }
                    }
                    "monthly_fixed" -> {
                        // Here repeatDays lists days of the month. Example: "1,15" over a full
                        // month counts 2.
                        val repeatDays = habit.repeatDays.split(",").mapNotNull { it.toIntOrNull() }.toSet()
                        if (repeatDays.isEmpty()) 0
                        else {
                            var total = 0
                            var ts = effectiveStart
                            while (ts <= effectiveEnd) {
                                val calDay = Calendar.getInstance(DateUtils.timeZone).apply { timeInMillis = ts }
                                val day = calDay.get(Calendar.DAY_OF_MONTH)
                                if (day in repeatDays) total++
                                ts += 86_400_000L
                            }
                            total
                        }
                    }
                    "monthly_flexible" -> {
                        // Adds weeklyTarget, at least 1, once for each calendar month from
                        // effectiveStart's month through effectiveEnd's month, however few days of
                        // a month fall in range.
                        val monthlyTarget = habit.weeklyTarget.coerceAtLeast(1)
                        val cal1 = Calendar.getInstance(DateUtils.timeZone).apply { timeInMillis = effectiveStart }
                        val cal2 = Calendar.getInstance(DateUtils.timeZone).apply { timeInMillis = effectiveEnd }
                        var total = 0
                        val temp = cal1.clone() as Calendar
                        while (temp.get(Calendar.YEAR) < cal2.get(Calendar.YEAR) ||
                               (temp.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                                temp.get(Calendar.MONTH) <= cal2.get(Calendar.MONTH))) {
                            total += monthlyTarget
                            temp.add(Calendar.MONTH, 1)
                        }
                        total
                    }
                    "cycle" -> {
                        val cycleLength = habit.cycleLength
                        // A cycle needs both a positive length and a start date; without either
                        // the habit counts 0 due days.
                        if (cycleLength <= 0 || habit.startDate <= 0) 0
                        else {
                            val startDateTs = HabitCheckInUtils.dateFormat.parse(HabitCheckInUtils.dateFormat.format(Date(habit.startDate)))!!.time
                            // When repeatDays lists no numbers, every day of the cycle counts.
                            val cycleDays = habit.repeatDays.split(",")
                                .mapNotNull { it.toIntOrNull() }
                                .toSet()
                                .ifEmpty { (1..cycleLength).toSet() }
                            var total = 0
                            var ts = effectiveStart
                            while (ts <= effectiveEnd) {
                                if (ts >= startDateTs) {
                                    val daysDiff = ((ts - startDateTs) / 86_400_000L).toInt()
                                    // Cycle days are numbered from 1. Example: with length 3, the
                                    // start date is day 1, the next day is day 2, and three days
                                    // after the start is day 1 again.
                                    val cycleDay = (daysDiff % cycleLength) + 1
                                    if (cycleDay in cycleDays) total++
                                }
                                ts += 86_400_000L
                            }
                            total
                        }
                    }
                    else -> ((effectiveEnd - effectiveStart) / 86_400_000L).toInt() + 1
                }
                // The rate is distinct check-in days divided by due days.
                if (totalDays == 0) null else ZalveBexItem(habit, dates, checkInCount, totalDays, checkInCount.toFloat() / totalDays)
            }
            withContext(Dispatchers.Main) {
                // Compares the live reportType with the one captured at launch, so a result for an
                // older tab is never shown.
                if (reportType != requestedType) return@withContext
                adapter.setDateRange(reportType, startDate, endDate)
                adapter.submitList(items)
                // The weekday header is shown only for weekly reports that have at least one row.
                binding!!.root.findViewById<View>(R.id.layout_weekday_header)!!.isVisible =
                    reportType == ReportType.WEEK && items.isNotEmpty()
            }
        }
    }

    fun setupLayoutManager() {
        val rv = binding!!.recyclerZalveBex
        rv.layoutManager = when (reportType) {
            // Year reports use a two-column grid; week and month reports use a single vertical
            // list.
            ReportType.YEAR -> GridLayoutManager(requireContext(), 2)
            else -> LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        }
    }

    fun updateToolbarTitle() {
        val typeName = when (reportType) {
            ReportType.WEEK -> getString(R.string.habit_report_week)
            ReportType.MONTH -> getString(R.string.habit_report_month)
            ReportType.YEAR -> getString(R.string.habit_report_year)
        }
        // The title resource is taken as a template: the literal 周报 in it is replaced by the
        // selected tab's name.
        binding!!.toolbar.title = getString(R.string.habit_report_title).replace("周报", typeName)
    }

    fun updateDateText() {
        val (startDate, endDate) = computeDateRange()
        binding!!.tvDateRange.text = when (reportType) {
            ReportType.WEEK -> {
                // Both ends use the same month-day pattern and time zone, joined with ~.
                val startStr = SimpleDateFormat("MM月dd日", Locale.getDefault())
                    .apply { timeZone = DateUtils.timeZone }
                    .format(dateFormat.parse(startDate)!!)
                val endStr = SimpleDateFormat("MM月dd日", Locale.getDefault())
                    .apply { timeZone = DateUtils.timeZone }
                    .format(dateFormat.parse(endDate)!!)
                "$startStr~$endStr"
            }
            ReportType.MONTH -> {
                val cal = Calendar.getInstance(DateUtils.timeZone)
                cal.time = dateFormat.parse(startDate)!!
                "${cal.get(Calendar.YEAR)}年${cal.get(Calendar.MONTH) + 1}月"
            }
            ReportType.YEAR -> {
                val cal = Calendar.getInstance(DateUtils.timeZone)
                cal.time = dateFormat.parse(startDate)!!
                "${cal.get(Calendar.YEAR)}年"
            }
        }
    }

    fun updateWeekdayHeader() {
        val header = binding!!.root.findViewById<View>(R.id.layout_weekday_header)!!
        if (reportType == ReportType.WEEK) {
            val names = resources.getStringArray(R.array.habit_report_weekday_labels)
            val prefs = requireContext().getSharedPreferences("statistics_settings", Context.MODE_PRIVATE)
            val weekStart = prefs.getInt("week_start", Calendar.MONDAY)
            // With a Sunday week start the first label shows names[6] and the rest follow from
            // names[0]; any other week start shows the array in its stored order.
            val offset = if (weekStart == Calendar.SUNDAY) 6 else 0
            val labelIds = listOf(
              R.id.tv_weekday_0, R.id.tv_weekday_1, R.id.tv_weekday_2,
              R.id.tv_weekday_3, R.id.tv_weekday_4, R.id.tv_weekday_5,
              R.id.tv_weekday_6
            )
            for (i in labelIds.indices) {
                val idx = (offset + i) % 7
                binding!!.root.findViewById<TextView>(labelIds[i])!!.text = names[idx]
            }
        } else {
            // Only hidden here; loadData is what makes the header visible again, once a weekly
            // report has rows.
            header.isVisible = false
        }
    }
}
