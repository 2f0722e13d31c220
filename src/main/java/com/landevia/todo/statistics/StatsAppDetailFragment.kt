/*
 * Shows how long each app was used on one selected day, as a list. The day is held as a yyyy-MM-dd
 * string in DateUtils' time zone. The previous and next buttons move the day but never past today.
 * Each load runs on the IO dispatcher. For today it syncs usage first, then drops apps with zero
 * time and this app itself, and hands the largest time to the adapter as its scale. While the
 * screen is resumed, a main-looper runnable syncs and reloads every few seconds, and it stops in
 * onPause and onDestroyView.
 */
package com.landevia.todo.statistics

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.landevia.todo.R
import com.landevia.todo.adapter.AppUsageBarChartAdapter as AppUsageAdapter
import com.landevia.todo.databinding.FragmentStatsAppDetailBinding
import com.landevia.todo.repository.AppUsageStatsRepository as AppUsageRepository
import com.landevia.todo.dialog.AppUsageWeekTrendDialog as TrendDialogFactory
import com.landevia.todo.utils.UsageStatsSyncer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 統計 App 明細頁：顯示單日各 app 使用時間。
 *
 * - 前一天 / 下一天按鈕切換日期
 */
class StatsAppDetailFragment : Fragment(R.layout.fragment_stats_app_detail) {

    /**
     * Set in onViewCreated and cleared in onDestroyView, so code that runs after the view is gone
     * must check for null.
     */
    private var views: FragmentStatsAppDetailBinding? = null
    private lateinit var repository: AppUsageRepository
    private lateinit var adapter: AppUsageAdapter

    /**
     * Zero-padded yyyy-MM-dd strings sort in the same order as their dates, so plain string
     * comparison can tell earlier from later.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = app.lockdown.DateUtils.timeZone }
    private var selectedDate: String = dateFormat.format(Date())

    private val refreshIntervalMs = 3000L
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keeps onResume from posting a second loop. It also lets a run that has already been dequeued
     * exit once refresh stops.
     */
    private var isAutoRefreshing = false
    private var refreshRunnable: Runnable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        views = FragmentStatsAppDetailBinding.bind(view).apply {
            btnBack.setOnClickListener {
                requireActivity().findNavController(R.id.nav_host_fragment).popBackStack()
            }
            btnPrevDay.setOnClickListener { shiftSelectedDate(-1) }
            btnNextDay.setOnClickListener { shiftSelectedDate(1) }
        }

        repository = AppUsageRepository(requireContext())
        // Tapping a row opens the week trend dialog for that row's package.
        adapter = AppUsageAdapter(requireContext().packageManager) { stats ->
            val dialog = TrendDialogFactory.newInstance(stats.packageName)
            dialog.show(parentFragmentManager, "AppUsageWeekTrendDialog")
        }

        views!!.rvAppUsage.layoutManager = LinearLayoutManager(requireContext())
        views!!.rvAppUsage.adapter = adapter

        selectedDate = dateFormat.format(Date())
        views!!.tvDate.text = selectedDate
        // The screen always opens on today, so there is no later day to move to.
        views!!.btnNextDay.isEnabled = false

        loadDataForDate(selectedDate)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, even when auto refresh is already on.
        loadDataForDate(selectedDate)
        if (!isAutoRefreshing) {
            isAutoRefreshing = true
            // Syncs and reloads every refreshIntervalMs while the screen is resumed.
            refreshRunnable = object : Runnable {
                override fun run() {
                    // Checked again because removeCallbacks cannot stop a run that is already
                    // executing.
                    if (!isAutoRefreshing) return
                    updateUsageStats(this@StatsAppDetailFragment)
                    mainHandler.postDelayed(this, refreshIntervalMs)
                }
            }
            mainHandler.post(refreshRunnable!!)
        }
    }

    override fun onPause() {
        super.onPause()
        stopAutoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopAutoRefresh()
        views = null
    }

    private fun stopAutoRefresh() {
        if (!isAutoRefreshing) return
        isAutoRefreshing = false
        refreshRunnable?.let { mainHandler.removeCallbacks(it); refreshRunnable = null }
    }

    private fun shiftSelectedDate(deltaDay: Int) {
        // If the stored string fails to parse, the shift starts from the current time instead.
        val calendar = Calendar.getInstance().apply { time = dateFormat.parse(selectedDate) ?: Date() }
        calendar.add(Calendar.DAY_OF_YEAR, deltaDay)

        val today     = dateFormat.format(Date())
        val candidate = dateFormat.format(calendar.time)
        // On today, a shift of +1 gives tomorrow's string, which compares greater than today's, so
        // nothing changes.
        if (candidate > today) return

        selectedDate = candidate
        views!!.tvDate.text    = selectedDate
        // Next stays enabled only while the selected day is strictly before today.
        views!!.btnNextDay.isEnabled = selectedDate < today
        loadDataForDate(selectedDate)
    }

    private fun loadDataForDate(date: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                if (date == dateFormat.format(Date())) {
                    UsageStatsSyncer.syncUsageStats(requireContext())
                }
                val stats = repository.getTodayStats(date)
                val packageName = requireContext().packageName
                val filtered = stats.filter {
                    it.usageTimeMs > 0 && it.packageName != packageName
                }
                // An empty list falls back to 1, so the adapter never gets a zero maximum.
                val maxDuration = filtered.maxOfOrNull { it.usageTimeMs } ?: 1L
                // The adapter is changed only on the UI thread, after the IO work is done.
                requireActivity().runOnUiThread {
                    adapter.maxDuration = maxDuration
                    adapter.submitList(filtered)
                }
            } catch (e: Exception) {
                Log.e("StatsAppDetail", "loadDataForDate 失败: ${e.message}", e)
            }
        }
    }

    companion object {
        internal const val INITIAL_STATE = 0

        @JvmStatic
        fun updateUsageStats(fragment: StatsAppDetailFragment) {
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                try {
                    UsageStatsSyncer.syncUsageStats(fragment.requireContext())
                    fragment.requireActivity().runOnUiThread { if (fragment.views != null) fragment.loadDataForDate(fragment.selectedDate) }
                } catch (e: Exception) {
                    Log.e("StatsAppDetail", "更新失败: ${e.message}", e)
                }
            }
        }
    }
}
