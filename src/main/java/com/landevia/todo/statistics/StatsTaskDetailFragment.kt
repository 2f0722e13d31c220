/*
 * Shows one month of focus statistics: two KPI texts and a calendar heatmap, with buttons that
 * step a month offset down without limit but never above 0. Each offset change updates the title
 * and asks the view model to load that month. The focusDistribution observer then rebuilds the
 * KPIs and the heatmap grid, taking the bounds from monthRange(monthOffset). While loading, the
 * KPIs show placeholders and the heatmap is dimmed. The binding exists only between onViewCreated
 * and onDestroyView.
 */
package com.landevia.todo.statistics

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.landevia.todo.R
import com.landevia.todo.view.TaskHeatmapView
import com.landevia.todo.viewmodel.StatisticsViewModel
import com.landevia.todo.databinding.FragmentStatsTaskDetailBinding
import com.landevia.todo.viewmodel.loadTaskDetailForMonth
import app.lockdown.DateUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class StatsTaskDetailFragment : Fragment(R.layout.fragment_stats_task_detail) {

    private val viewModel: StatisticsViewModel by viewModels()
    /**
     * Shared month state read by the title, the loader and the heatmap bounds. The previous button
     * decrements it and the next button increments it only while negative, so it stays at or below
     * 0.
     */
    private var monthOffset = INITIASLPOSITION

    /**
     * Nullable so onDestroyView can drop the views. Observers are tied to viewLifecycleOwner, so
     * they stop before this becomes null.
     */
    private var binding: FragmentStatsTaskDetailBinding? = null

    companion object {
        private const val INITIASLPOSITION = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = FragmentStatsTaskDetailBinding.bind(view)
        binding = b

        b.btnPrevMonth.setOnClickListener {
            monthOffset--
            updateMonthTitle()
            viewModel.loadTaskDetailForMonth(monthOffset)
        }

        b.btnNextMonth.setOnClickListener {
            // At offset 0 the next button does nothing.
            if (monthOffset < 0) {
            monthOffset++
            updateMonthTitle()
            viewModel.loadTaskDetailForMonth(monthOffset)
            }

        }

        updateMonthTitle()
        viewModel.loadTaskDetailForMonth(monthOffset)

        // Stops a scrolling parent from taking the heatmap's gestures. Returning false lets the
        // view still handle the touch itself.
        b.heatmap.setOnTouchListener { v, _ ->
            (v as TaskHeatmapView).parent?.requestDisallowInterceptTouchEvent(true)
            false
        }

        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            val views = binding!!
            if (isLoading == true) {
                // Keep previous data visible while loading. Dim slightly to communicate busy state.
                views.tvTotalCount.text = getString(R.string.stats_kpi_placeholder)
                views.tvAvgPerDay.text = getString(R.string.stats_kpi_placeholder)
                views.heatmap.alpha = 0.22f
            } else {
                // Restore full alpha when loading done. Observers below will apply actual data.
                views.heatmap.alpha = 1f
            }
        }

        viewModel.focusDistribution.observe(viewLifecycleOwner) {
            it
                ?: return@observe

            // 今日日期以 DateUtils 的時區計算
            val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = DateUtils.timeZone }
            val todayStr = df.format(Calendar.getInstance(DateUtils.timeZone).time)

            // Each value is a Pair of (focused, actual). If no day has actual > 0, both KPIs show
            // the not-applicable text instead of 0%.
            val hasNumericData = it.stats.values.any { p -> p.second > 0 }
            // KPI as percentage average: sum(focused/actual) / days
            // We'll compute average of focusedCount percentages across days up to today that have actual data (actual>0)

            if (hasNumericData) {
                // total focused sessions across all days
                val totalFocusedSessions = it.stats.values.fold(0) { acc, s -> acc + s.first }
                binding!!.tvTotalCount.text = totalFocusedSessions.toString()

                // Compute average percentage: average of focusedCount/actualCount per day
                var pctSum = 0f
                var pctDays = 0
                it.stats.forEach { (dateStr, pair) ->
                    val focused = pair.first
                    val actual = pair.second
                    // Zero-padded yyyy-MM-dd strings sort in date order, so this comparison
                    // excludes future days. Days with actual 0 are skipped, which avoids dividing
                    // by zero.
                    if (dateStr <= todayStr && actual > 0) {
                        pctSum += (focused.toFloat() / actual.toFloat())
                        pctDays++
                    }
                }
                // For days (1,2) and (3,3): pctSum = 0.5 + 1 = 1.5 and pctDays = 2, giving 0.75
                // and a display of 75%. toInt truncates the result.
                val avgPercent = if (pctDays > 0) ((pctSum / pctDays) * 100).toInt() else 0
                binding!!.tvAvgPerDay.text = "${avgPercent}%"
            } else {
                // 當無資料時顯示占位，不顯示 0%
                binding!!.tvTotalCount.text = getString(R.string.stats_kpi_not_applicable)
                binding!!.tvAvgPerDay.text = getString(R.string.stats_kpi_not_applicable)
            }

            // 即使沒有資料，也要顯示當月完整的熱圖
            val heatmap = binding!!.heatmap
            val start = viewModel.monthRange(monthOffset).first
            val end = viewModel.monthRange(monthOffset).second
            heatmap.startDate = start
            heatmap.endDate = end
            heatmap.dailyCounts = it.stats
            heatmap.levelColors = heatmap.buildLevelColors()
            // Build entries for columns & rows
            run {
                val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val cal = Calendar.getInstance()
                // If either bound fails to parse, the entries from the previous render stay in
                // place, but the heatmap is still invalidated.
                val startDate = df.parse(heatmap.startDate) ?: return@run
                val endDate = df.parse(heatmap.endDate) ?: return@run
                val prefs = heatmap.context.getSharedPreferences("statistics_settings", Context.MODE_PRIVATE)
                val weekStart = prefs.getInt("week_start", Calendar.MONDAY)
                heatmap.columns = 7
                heatmap.rows = 6
                val list = ArrayList<Pair<String, IntArray>>()
                var d = startDate
                // Column of the start day counted from the configured week start. With Monday as
                // the start (2), a Wednesday (4) gives (4-2+7)%7 = 2 and a Sunday (1) gives 6.
                // Adding 7 keeps the value non-negative.
                var dow = (cal.apply { time = d }.get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7
                var row = 0
                while (d.time <= endDate.time) {
                    val ds = df.format(d)
                    // Each entry stores (week index, weekday column). A 31-day month starting in
                    // the last column spans 6 + 31 = 37 cells, which needs at most 6 weeks,
                    // matching rows = 6.
                    val c = row
                    val rr = dow
                    list.add(ds to intArrayOf(c, rr))
                    dow++
                    if (dow >= 7) {
                        dow = 0; row++
                    }
                    // Reuses the same Calendar to advance one day until endDate has been included.
                    d = cal.apply { time = d; add(Calendar.DAY_OF_MONTH, 1) }.time
                }
                heatmap.entries = list
            }
            heatmap.invalidate()
        }

        b.btnBack.setOnClickListener {
            parentFragmentManager.popBackStack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun updateMonthTitle() {
        val (start, _) = viewModel.monthRange(monthOffset)
        // The year is the first dash-separated part of the start string. The month is the second
        // part parsed as an Int, so "03" becomes 3. A missing or non-numeric month becomes 0.
        val (year, month) = start.split("-").let { parts ->
            parts.getOrNull(0).orEmpty() to (parts.getOrNull(1)?.toIntOrNull() ?: INITIASLPOSITION)
        }
        binding!!.tvMonthTitle.text = "${year}年${month}月"
    }
}
