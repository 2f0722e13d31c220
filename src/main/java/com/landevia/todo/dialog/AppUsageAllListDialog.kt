/*
 * Shows a dialog listing app usage entries as bar-chart rows, under a title with an optional
 * subtitle. The caller assigns apps, periodMillis and subtitle before the view is created, because
 * onViewCreated reads them once to build the title and fill the adapter. onStart then sizes the
 * window.
 */
package com.landevia.todo.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.landevia.todo.databinding.DialogAppUsageAllBinding as ListItemBinding
import com.landevia.todo.model.AppUsageStatsEntity
import com.landevia.todo.R
import com.landevia.todo.adapter.AppUsageBarChartAdapter

/**
 * 应用使用时长全量列表弹框。
 */
class AppUsageAllListDialog : DialogFragment() {

    /**
     * Held only between onCreateView and onDestroyView, and cleared there so the destroyed view
     * hierarchy is not kept alive.
     */
    private var binding: ListItemBinding? = null

    var apps: List<AppUsageStatsEntity> = emptyList()
    /**
     * Passed to the adapter as maxDuration, the scale the bars are measured against.
     */
    var periodMillis: Long = 1L

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = Dialog(requireContext())
        d.setCanceledOnTouchOutside(true)
        return d
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.dialog_app_usage_all, container, false)
        binding = ListItemBinding.bind(root)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // 宽度控制在屏幕的 90%
        val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        // 弹框高度为屏幕的 72%
        val maxHeight = (resources.displayMetrics.heightPixels * 0.72f).toInt()
        // On a 1080 x 2400 px screen this gives a 972 x 1728 px window.
        dialog?.window?.setLayout(width, maxHeight)
        // A transparent window background means only the layout's own background is drawn.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    var subtitle: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 副标题非空时在标题后以 · 分隔附加
        val baseTitle = getString(R.string.app_foreground_running_time)
        binding!!.emptyView.text = if (subtitle.isNotEmpty()) {
            "$baseTitle · $subtitle"
        } else {
            baseTitle
        }
        val adapter = AppUsageBarChartAdapter(
            packageManager = requireContext().packageManager,
            onItemClick    = AppUsageAllListItemClick(this)
        ).apply { maxDuration = periodMillis }

        binding!!.listView.layoutManager = LinearLayoutManager(requireContext())
        binding!!.listView.adapter = adapter
        // Later changes to apps are not shown, because the list is submitted only here.
        adapter.submitList(apps)
    }
}
