/*
 * Shows per-app usage records as rows with an app icon, a coloured bar and a formatted duration,
 * diffed through MultiTypeDiffCallback(5). onCreateViewHolder inflates item_app_usage_bar and
 * checks each required child view before binding, failing with the resource name of the first one
 * missing. onBindViewHolder picks a colour by position, loads the icon through the PackageManager,
 * writes the duration text, then posts a LockOrUsageBarTask on the bar frame. maxDuration is read
 * at bind time, so changing it reaches only rows bound afterwards.
 */
package com.landevia.todo.adapter

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.landevia.todo.databinding.ItemAppUsageBarBinding
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ListAdapter

import com.landevia.todo.R
import com.landevia.todo.model.AppUsageStatsEntity

import app.zalvebex.ItemBindingViewHolder
import app.ui.LockOrUsageBarTask
import app.ui.MultiTypeDiffCallback

import androidx.core.content.ContextCompat as ColorCompat

class AppUsageBarChartAdapter(
    private val packageManager: PackageManager, 
    private val onItemClick: ((AppUsageStatsEntity) -> Unit)?
) : ListAdapter<AppUsageStatsEntity, ItemBindingViewHolder>(MultiTypeDiffCallback(5)) {

    /**
     * Handed unchanged to LockOrUsageBarTask for every bound row, starting at 1 rather than 0.
     */
    var maxDuration: Long = 1L

    /**
     * Indexed by adapter position, so only the first eight rows get distinct colours.
     */
    private val barColors = intArrayOf(
        R.color.app_bar_1,
        R.color.app_bar_2,
        R.color.app_bar_3,
        R.color.app_bar_4,
        R.color.app_bar_5,
        R.color.app_bar_6,
        R.color.app_bar_7,
        R.color.app_bar_8
    )

    // 创建条形图项，缺少子视图时抛出异常
    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): ItemBindingViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_app_usage_bar, parent, false)
        // Always holds the ID checked last, so the exception names the first view that was not
        // found.
        var missingId = R.id.frame_bar
        val frameBar = view.findViewById<View>(R.id.frame_bar) as FrameLayout?
        if (frameBar != null) {
            missingId = R.id.iv_app_icon
            val appIcon = view.findViewById<View>(R.id.iv_app_icon) as ImageView?
            if (appIcon != null) {
                missingId = R.id.tv_usage_time
                val usageTime = view.findViewById<View>(R.id.tv_usage_time) as TextView?
                if (usageTime != null) {
                    missingId = R.id.view_bar_bg
                    val barBg: View? = view.findViewById<View>(R.id.view_bar_bg)
                    if (barBg != null) {
                        missingId = R.id.view_bar_fill
                        val barFill: View? = view.findViewById<View>(R.id.view_bar_fill)
                        if (barFill != null) {
                            val binding = ItemAppUsageBarBinding.bind(view)
                            return ItemBindingViewHolder(binding)
                        }
                    }
                }
            }
        }
        // Resolves the numeric ID to its resource name, giving a readable message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    // 绑定条形图数据
    override fun onBindViewHolder(holder: ItemBindingViewHolder, position: Int) {
        val vh = holder as ItemBindingViewHolder
        val item: AppUsageStatsEntity = getItem(position)
        
        val maxDur = maxDuration
        val colors = barColors
        val pm = packageManager
        val binding = vh.binding

        // The lambda captures this row's item; with a null onItemClick a click does nothing.
        binding.root.setOnClickListener({ _: View ->
            onItemClick?.invoke(item)
        })
        
        val context = binding.root.context
        // Position 3 gets app_bar_4; position 9 is outside the eight entries and falls back to
        // app_bar_1.
        val colorRes = if (position in colors.indices) colors[position] else R.color.app_bar_1
        binding.viewBarFill.setBackgroundColor(ColorCompat.getColor(context, colorRes))
        
        // Any exception from either lookup, such as a package that is not installed, falls back to
        // the system default app icon.
        val icon: Drawable = try {
            pm.getApplicationIcon(pm.getApplicationInfo(item.packageName, 0))
        } catch (e: Exception) {
            context.getDrawable(android.R.drawable.sym_def_app_icon)!!
        }
        binding.ivAppIcon.setImageDrawable(icon)
        
        // Integer division truncates: 5,430,000 ms gives 5430 s and 90 min, shown as 1小时30分钟;
        // 3,600,000 ms gives 1小时; 45,000 ms gives 45秒; anything under 1000 ms gives 0秒.
        val seconds = item.usageTimeMs / 1000
        val minutes = seconds / 60
        val timeStr = if (minutes >= 60) {
            val h = minutes / 60
            val m = minutes % 60
            if (m > 0) "${h}小时${m}分钟" else "${h}小时"
        } else if (minutes > 0) {
            "${minutes}分钟"
        } else if (seconds > 0) {
            "${seconds}秒"
        } else {
            "0秒"
        }
        binding.tvUsageTime.text = timeStr

        // Posting queues the task on the UI thread to run after the current bind finishes, rather
        // than running it inline.
        binding.frameBar.post(LockOrUsageBarTask(vh, maxDur, item, 2))
    }
}
