/*
 * Shows Pomodoro focus statistics for one month or one year, as summary numbers and a line chart.
 * The period is picked by an annual flag and year and month offsets, which survive recreation
 * through the saved-state bundle. onViewCreated restores that state, sets up the chart, then calls
 * refreshData and updateTitle. refreshData asks the view model to load; the dailyFocus observer
 * then fills the text views and rebuilds the chart. All view access goes through binding, which
 * exists only between onViewCreated and onDestroyView.
 */
package com.landevia.todo.statistics

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.dialog.AxisLabelFormatter
import app.dialog.FocusValueFormatter
import app.lockdown.DateUtils
import app.lockdown.LockDownUtils
import app.model.wrapper.PomodoroDateFormatter
import app.model.wrapper.StatsClickListener
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.landevia.todo.R
import com.landevia.todo.theme.ThemeAccentPalette
import com.landevia.todo.viewmodel.StatisticsViewModel
import com.landevia.todo.databinding.FragmentStatsPomodoroDetailBinding as StatisticsBinding
import com.landevia.todo.viewmodel.loadPomodoroDetailForChart
import androidx.core.content.ContextCompat as ColorCompat
import androidx.core.graphics.ColorUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Four views share StatsClickListener, told apart by the integer 0 to 3 passed with the fragment.
 */
class StatsPomodoroDetailFragment : Fragment(R.layout.fragment_stats_pomodoro_detail) {

    /**
     * Non-null only while the view exists, so each binding!! access must happen in that window.
     */
    var binding: StatisticsBinding? = null
    val viewModel: StatisticsViewModel by viewModels()

    var chartAnnual = false
    /**
     * Offsets count from the current period: 0 is the current year or month, which the scroll
     * logic below relies on.
     */
    var yearOffset  = ZERO
    var monthOffset = ZERO

    /**
     * These keys must match the ones read back in onViewCreated, or the chosen period resets after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("pomodoro_detail_chart_annual", chartAnnual)
        outState.putInt("pomodoro_detail_year_offset", yearOffset)
        outState.putInt("pomodoro_detail_month_offset", monthOffset)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = StatisticsBinding.bind(view)

        // Restored before refreshData and updateTitle run, so the first load and title use the
        // saved period.
        chartAnnual = savedInstanceState?.getBoolean("pomodoro_detail_chart_annual", false) ?: false
        yearOffset  = savedInstanceState?.getInt("pomodoro_detail_year_offset", ZERO) ?: ZERO
        monthOffset = savedInstanceState?.getInt("pomodoro_detail_month_offset", ZERO) ?: ZERO

        binding!!.primaryButton.setOnClickListener(StatsClickListener(this, 0))
        binding!!.valueView.setOnClickListener(StatsClickListener(this, 1))
        binding!!.endButton.setOnClickListener(StatsClickListener(this, 2))
        binding!!.startButton.setOnClickListener(StatsClickListener(this, 3))

        binding!!.chartView.apply {
            setBackgroundColor(requireContext().getColor(R.color.chart_background_light))
            description.isEnabled = false
            setTouchEnabled(true)
            isDragEnabled = true
            setScaleEnabled(true)
            setPinchZoom(true)
            xAxis.apply { position = XAxis.XAxisPosition.BOTTOM; setDrawGridLines(false); granularity = 1f }
            axisLeft.apply { setDrawGridLines(true); axisMinimum = 0f }
            axisRight.isEnabled = false
            legend.isEnabled = false
        }

        refreshData(); updateTitle()

        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed; null results are
        // ignored.
        viewModel.dailyFocus.observe(viewLifecycleOwner) { data ->
            if (data == null) return@observe
            binding!!.progressBar.visibility = GONE

            val stats      = data.stats
            val completed  = stats.pomodoroUnlockCount
            binding!!.listView.text = completed.toString()

            // The day count covers the whole range, so the average spreads completions over every
            // day, including empty ones.
            val rangeDays = if (chartAnnual) {
                val (s, e) = viewModel.yearRange(yearOffset);  daysBetween(s, e)
            } else {
                val (s, e) = viewModel.monthRange(monthOffset); daysBetween(s, e)
            }
            // Integer truncation: 45 completed over 30 days gives 1.5, shown as 1.
            val avgPomos = if (rangeDays > 0) (completed.toDouble() / rangeDays).toInt() else 0
            binding!!.subtitleView.text = "${avgPomos}个/天"

            // Counts every Pomodoro not included in pomodoroUnlockCount.
            val otherCount = stats.totalPomodoros - stats.pomodoroUnlockCount
            binding!!.summaryView.text = otherCount.toString()

            val totalMinutes = stats.totalFocusMinutes
            // Integer division drops leftover minutes: 135 shows as 2h.
            binding!!.footerView.text = when {
                totalMinutes >= 60 -> "${totalMinutes / 60}h"
                else               -> "${totalMinutes}分"
            }

            val points = data.points
            // With no points, titleView is shown in place of the chart.
            if (points.isEmpty()) {
                binding!!.titleView.visibility = VISIBLE
                binding!!.chartView.visibility = GONE
                return@observe
            }
            binding!!.titleView.visibility = GONE
            binding!!.chartView.visibility = VISIBLE
            if (points.isEmpty()) {
                binding!!.chartView.data = null; binding!!.chartView.invalidate(); return@observe
            }

            // The raw counts are passed through splineInterpolate to give the smooth filled curve,
            // while dataPoints keeps one entry per point at x = index.
            val labels   = points.map { it.second.toFloat() }.toFloatArray()
            val smoothed = LockDownUtils.splineInterpolate(labels)
            val dataPoints = ArrayList<Entry>(points.size)
            points.forEachIndexed { i, (_, cnt) ->
                dataPoints.add(Entry(i.toFloat(), cnt.toFloat()))
            }

            val primaryColor = ThemeAccentPalette.accentColor(requireContext())
            // -1 is opaque white, so the top of the fill sits 48% of the way from white to the
            // accent colour.
            val fillTop      = ColorUtils.blendARGB(-1, primaryColor, 0.48f)
            // Alpha 20 of 255 makes the bottom of the gradient nearly transparent.
            val fillBottom   = Color.argb(20, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
            val textColor    = ColorCompat.getColor(requireContext(), R.color.landevia_text_secondary)

            // Draws only the smoothed curve and its gradient fill, with no circles, values or
            // highlight.
            val splineDataSet = LineDataSet(smoothed, "").apply {
                mode = LineDataSet.Mode.LINEAR
                color = primaryColor
                lineWidth = 2.5f
                setDrawCircles(false)
                setDrawValues(false)
                isHighlightEnabled = false
                setDrawFilled(true)
                fillDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(fillTop, fillBottom))
            }
            // Invisible line that only carries the point markers and value labels
            val ptsDataSet = LineDataSet(dataPoints, "").apply {
                mode = LineDataSet.Mode.LINEAR
                color = Color.TRANSPARENT
                lineWidth = 2.5f
                setCircleColor(primaryColor)
                circleRadius = 5f
                setDrawCircleHole(false)
                setDrawValues(true)
                valueTextSize = 10f
                valueTextColor = textColor
                setDrawFilled(false)
                valueFormatter = FocusValueFormatter(this@StatsPomodoroDetailFragment, 3)
            }

            // The curve is listed first and the markers second, so the markers are drawn on top.
            binding!!.chartView.data = LineData(splineDataSet, ptsDataSet)
            binding!!.chartView.xAxis.valueFormatter = PomodoroDateFormatter(points, this)
            binding!!.chartView.axisLeft.valueFormatter = AxisLabelFormatter(1)
            // With more than 7 points only a 7-unit window shows. It starts at 0, except in the
            // current month, where it ends at today's index. Day 20 gives index 19 and a window of
            // 13 to 19.
            if (points.size > 7) {
                binding!!.chartView.setVisibleXRangeMaximum(7f)
                // In the current month, scroll so that the window ends at today
                val lastVisibleStart = if (chartAnnual || monthOffset != 0) 0f else {
                    val todayIdx = (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1).coerceIn(0, points.size-1)
                    (todayIdx - 6).coerceAtLeast(0).toFloat()
                }
                binding!!.chartView.moveViewToX(lastVisibleStart)
            }
            // The chart must be told its data changed before invalidate, or the new range and
            // formatters are not applied.
            binding!!.chartView.notifyDataSetChanged()
            binding!!.chartView.invalidate()
        }
    }

    /**
     * Shows only the spinner until the observer receives the result. Call it after changing the
     * flag or offsets.
     */
    fun refreshData() {
        binding!!.progressBar.visibility  = VISIBLE
        binding!!.titleView.visibility = GONE
        binding!!.chartView.visibility  = GONE
        viewModel.loadPomodoroDetailForChart(chartAnnual, yearOffset, monthOffset)
    }

    /**
     * The annual title adds yearOffset in DateUtils.timeZone. The monthly title reads year and
     * month from the range start, expected as yyyy-MM-dd. A missing or bad month falls back to 01.
     */
    fun updateTitle() {
        val ym = if (chartAnnual) {
            val year = Calendar.getInstance(DateUtils.timeZone).apply { add(Calendar.YEAR, yearOffset) }.get(Calendar.YEAR)
            "${year}年"
        } else {
            val (startDate, _) = viewModel.monthRange(monthOffset)
            val parts = startDate.split("-")
            val year  = parts.getOrNull(0).orEmpty()
            val month = parts.getOrNull(1)?.toIntOrNull() ?: 1
            "${year}年${month.toString().padStart(2, '0')}月"
        }
        val label = getString(if (chartAnnual) R.string.annual_focus_stats else R.string.monthly_focus_stats)
        binding!!.valueView.text = "$label $ym"
    }

    /**
     * Any later binding!! access will throw.
     */
    override fun onDestroyView() { super.onDestroyView(); binding = null }
    companion object {
        const val ZERO = 0
        /**
         * Returns the inclusive day count: start and end 29 days apart give 30. A gap under one
         * day is raised to 1 before the +1, so it gives 2. If either string fails to parse, the
         * result is 1.
         */
        fun daysBetween(start: String, end: String): Int {
            val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val s = fmt.parse(start)?.time ?: return 1; val e = fmt.parse(end)?.time ?: return 1
            return ((e - s) / (86400000L)).toInt().coerceAtLeast(1) + 1
        }
    }
}
