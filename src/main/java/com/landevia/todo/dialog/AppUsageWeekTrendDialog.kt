/*
 * Shows a dialog with a line chart of one package's daily usage, in minutes, for the seven days
 * ending today. onCreateView checks that the chart and title views exist before binding.
 * onViewCreated needs the "package_name" argument, sets the title, and launches loadAndBindChart
 * in the view's lifecycle scope. loadAndBindChart works out the date range and axis labels, then
 * queries the DAO for that range on the IO dispatcher. It builds seven points, with missing days
 * as zero, and hands them to the chart on the UI thread only while the binding is still set.
 */
package com.landevia.todo.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.landevia.todo.databinding.DialogAppUsageWeekTrendBinding
import androidx.lifecycle.lifecycleScope
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.google.android.material.card.MaterialCardView
import com.landevia.todo.R
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.AppUsageStatsEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 应用使用时长-单应用一周趋势折线图对话框
 */
class AppUsageWeekTrendDialog : DialogFragment() {
    
    private var binding: DialogAppUsageWeekTrendBinding? = null
    /**
     * Day keys in this format go to getStatsInRange and are matched against each entity's date in
     * dailyDataMap, so both sides must share this pattern and time zone.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = app.lockdown.DateUtils.timeZone }
    /**
     * Axis labels drop zero padding, so the seventh of March shows as "3-7".
     */
    val shortDateFormat = SimpleDateFormat("M-d", Locale.getDefault()).apply { timeZone = app.lockdown.DateUtils.timeZone }
    
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val rootView = inflater.inflate(R.layout.dialog_app_usage_week_trend, group, false)
        
        // Tracks which required view is being checked, so the exception names the first one
        // missing.
        var missingId = R.id.chart_line
        val chartLine = rootView.findViewById<View>(R.id.chart_line) as LineChart?
        if (chartLine != null) {
            missingId = R.id.tv_title
            val tvTitle = rootView.findViewById<View>(R.id.tv_title) as TextView?
            if (tvTitle != null) {
                binding = DialogAppUsageWeekTrendBinding.bind(rootView)
                
                return binding!!.root
            }
        }
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared here so that a chart load finishing after the view is gone returns early instead
        // of touching dead views.
        binding = null
    }
    
    override fun onViewCreated(view: View, bundle: Bundle?) {
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        
        // Without a package name the title and chart are left untouched.
        val packageName = arguments?.getString("package_name") ?: return
        // If no label is passed, the installed app's label is used, and the raw package name if
        // that lookup throws.
        val appName = arguments?.getString("app_name") ?: try { requireContext().packageManager.getApplicationInfo(packageName, 0).loadLabel(requireContext().packageManager).toString() } catch (e: Exception) { packageName }
        
        // 设置标题
        binding!!.tvTitle.text = getString(R.string.app_usage_week_trend_title, appName)
        
        // Tied to the view's lifecycle, so the load is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            loadAndBindChart(packageName)
        }
    }
    
    internal suspend fun loadAndBindChart(packageName: String) {
        val (startDate, endDate, dateLabels) = withContext(Dispatchers.Default) {
            // 计算最近7天的起止日期和横轴标签
            val calendar = Calendar.getInstance()
            val end = dateFormat.format(calendar.time)
            // Going back six days makes the range inclusive of seven days: if today is day 10,
            // start is day 4 and the labels run from day 4 to day 10.
            calendar.add(Calendar.DAY_OF_YEAR, -6)
            val start = dateFormat.format(calendar.time)
            val labels = ArrayList<String>()
            for (i in 0..6) {
                labels.add(shortDateFormat.format(calendar.time))
                calendar.add(Calendar.DAY_OF_YEAR, 1)
            }
            Triple(start, end, labels)
        }
        val statsList: List<AppUsageStatsEntity> = withContext(Dispatchers.IO) {
            AppDatabase.getInstance(requireContext()).appUsageStatsDao()
                .getStatsInRange(packageName, startDate, endDate)
        }
        
        // If the query returns two rows for one date, associate keeps the later one.
        val dailyDataMap = statsList.associate { it.date to it.usageTimeMs }
        
        // 创建一周数据（7天）
        val calendar = Calendar.getInstance()
        // Restarts from the parsed start date so the loop walks the same seven days as the labels.
        calendar.time = dateFormat.parse(startDate)!!
        
        val entries = mutableListOf<Entry>()
        
        for (i in 0..6) {
            val date = dateFormat.format(calendar.time)
            val timeMs = dailyDataMap[date] ?: 0L
            
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            
            // Integer division truncates to whole minutes: 150000 ms gives 150 s, then 2 minutes.
            entries.add(Entry(i.toFloat(), (timeMs / 1000 / 60).toFloat()))
        }
        
        requireActivity().runOnUiThread {
            // 绑定折线图数据
            val currentBinding = binding ?: return@runOnUiThread
            currentBinding.chartLine.data = LineData(LineDataSet(entries, ""))
            // The formatter maps x values 0 to 6 onto the seven date labels in order.
            currentBinding.chartLine.xAxis.valueFormatter = IndexAxisValueFormatter(dateLabels)
            currentBinding.chartLine.invalidate()
        }
    }
    
    companion object {
        /**
         * Only the package name is stored, so dialogs created here always take the title from the
         * package manager lookup.
         */
        fun newInstance(packageName: String) = AppUsageWeekTrendDialog().apply {
            arguments = Bundle().apply { putString("package_name", packageName) }
        }
    }
}
