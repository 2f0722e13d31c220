/*
 * Shows a bottom sheet for one date. The header is built from the fragment's arguments. The day's
 * tasks are then loaded on the IO dispatcher through the parent fragment's StatisticsViewModel
 * repository and shown in the list. onStart fixes the sheet height and opens the sheet fully
 * expanded. The subtitle built from the arguments is shown first and is replaced with counts from
 * the loaded tasks once they arrive.
 */
package com.landevia.todo.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.zalvebex.TodoDistributionAdapter
import app.lockdown.DateUtils
import com.landevia.todo.databinding.DialogTaskDayDetailBinding as SimpleItemBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.landevia.todo.R
import com.landevia.todo.viewmodel.StatisticsViewModel
import kotlinx.coroutines.Dispatchers as AppDispatchers
import java.text.SimpleDateFormat
import java.util.Locale
import app.base.BaseBottomSheetFragment
import com.google.android.material.bottomsheet.BottomSheetDialog as BaseDialog
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 底部弹框，展示指定日期的任务列表
 */
class TaskDayDetailBottomSheet : BaseBottomSheetFragment() {

    private var binding: SimpleItemBinding? = null
    private val adapter = TodoDistributionAdapter(type = 1)

    // 共享父 Fragment 的 ViewModel，用于访问 statisticsRepository
    private val viewModel: StatisticsViewModel by viewModels(ownerProducer = { requireParentFragment() })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.dialog_task_day_detail, container, false)
        binding = SimpleItemBinding.bind(root)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        val d = dialog
        if (d is BaseDialog) {
            // If the standard bottom sheet container is not found, the height and state are left
            // unchanged.
            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet) ?: return
            // 展示高度为屏幕的 72%
            val sheetHeight = (resources.displayMetrics.heightPixels * 0.72f).toInt()
            bottomSheet.layoutParams.height = sheetHeight
            BottomSheetBehavior.from(bottomSheet).apply {
                state         = BottomSheetBehavior.STATE_EXPANDED
                // skipCollapsed makes a downward drag hide the sheet instead of stopping at a
                // collapsed height.
                skipCollapsed = true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Missing keys give an empty date string and zero counts. The empty string fails to parse,
        // so the title falls back to showing it as it is.
        val dateStr    = requireArguments().getString(ARG_DATE_STR)    ?: ""
        val totalTasks = requireArguments().getInt(ARG_TOTAL_TASKS)
        val completed  = requireArguments().getInt(ARG_COMPLETED)

        // 顶部标题：格式化日期如 "3月12日 星期一"
        binding!!.title.text = try {
            val zone = DateUtils.timeZone
            val sdf  = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            sdf.timeZone = zone
            val date = sdf.parse(dateStr)
            if (date != null) {
                SimpleDateFormat("M月d日 EEEE", Locale.getDefault())
                    .also { it.timeZone = zone }.format(date)
            } else dateStr
        } catch (e: Exception) { dateStr }

        // 副标题：完成比例
        binding!!.subtitle.text = if (totalTasks > 0) {
            getString(R.string.task_day_detail_subtitle, completed, totalTasks)
        } else {
            getString(R.string.task_day_detail_empty)
        }

        binding!!.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding!!.recyclerView.adapter = adapter

        viewLifecycleOwner.lifecycleScope.launch {
            val tasks = withContext(AppDispatchers.IO) {
                // The query runs off the main thread. The rest of the block resumes on the main
                // thread in the view lifecycle scope, which is cancelled when the view is
                // destroyed.
                viewModel.statisticsRepository.getTasksForDay(dateStr)
            }
            // Stops here if the fragment was detached while the query ran.
            if (!isAdded) return@launch
            adapter.submitList(tasks)

            val hasTasks = tasks.isNotEmpty()
            binding!!.recyclerView.visibility = if (hasTasks) View.VISIBLE else View.GONE
            binding!!.emptyView.visibility   = if (hasTasks) View.GONE    else View.VISIBLE

            // 用实际任务数校正副标题
            if (hasTasks && totalTasks > 0) {
                // If the arguments say 3 of 5 but 4 tasks load with 2 completed, the subtitle is
                // rebuilt with 2 and 4. If the arguments gave a total of 0, the empty-day text
                // stays even when tasks load.
                val actualDone = tasks.count { it.isCompleted }
                binding!!.subtitle.text = getString(R.string.task_day_detail_subtitle, actualDone, tasks.size)
            }
        }
    }

    companion object {
        private const val ARG_DATE_STR    = "date_str"
        private const val ARG_TOTAL_TASKS = "total"
        private const val ARG_COMPLETED   = "completed"
    }
}
