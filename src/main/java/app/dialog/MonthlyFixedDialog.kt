/*
 * Bottom sheet for choosing the days of the month on which something repeats. onCreateView checks
 * that the layout's required views exist and binds them. onViewCreated seeds selectedDays from the
 * comma-separated initial string and shows a seven-column grid of 31 day cells; tapping a cell
 * toggles that day in the set. The confirm button hands the sorted selection back through
 * onConfirm, and the binding is valid only between onCreateView and onDestroyView.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseBottomSheetFragment
import com.landevia.todo.databinding.DialogHabitMonthlyFixedBinding
import com.google.android.material.button.MaterialButton
import com.landevia.todo.R

class MonthlyFixedDialog(
    val initialRepeatDays: String, // 初始选中的重复日，格式为逗号分隔，如"1,5,15"
    val onConfirm: (String) -> Unit
) : BaseBottomSheetFragment() {
    /**
     * No-argument constructor for recreation by the framework: it starts with no initial days and
     * a no-op callback, and sets restoredWithoutCallback.
     */
    constructor() : this("", {}) { restoredWithoutCallback = true }
    private var _binding: DialogHabitMonthlyFixedBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!;
    
    // 用于存储每个月中的天数选择状态
    val selectedDays = LinkedHashSet<Int>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_habit_monthly_fixed, container, false)
        // 逐个查找必需的视图，缺失时抛出异常
        var id = R.id.btn_cancel
        val btnCancel = view.findViewById<View>(R.id.btn_cancel) as MaterialButton?
        if (btnCancel != null) {
            id = R.id.btn_confirm
            val btnConfirm = view.findViewById<View>(R.id.btn_confirm) as MaterialButton?
            if (btnConfirm != null) {
                id = R.id.rv_dates
                val rvDates = view.findViewById<View>(R.id.rv_dates) as RecyclerView?
                if (rvDates != null) {
                    // This cast throws a ClassCastException if the layout root is not a
                    // ScrollView.
                    val root = view as ScrollView
                    _binding = DialogHabitMonthlyFixedBinding.bind(root)
                    return root
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment holds no reference to the destroyed views.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // 初始化选中的日期
        if (initialRepeatDays.isNotEmpty()) {
            // Blank or non-numeric pieces are dropped, so "1,,x,5" yields 1 and 5.
            val days = initialRepeatDays.split(",").mapNotNull { it.toIntOrNull() }
            selectedDays.addAll(days)
        }

        // 创建适配器
        // One cell per day of the month; a tap toggles the day in selectedDays.
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Always 31 cells regardless of month length; position 0 is day 1.
            override fun getItemCount() = 31
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(android.widget.TextView(parent.context).apply { gravity = android.view.Gravity.CENTER; minHeight = 96 }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val day = position + 1
                (holder.itemView as android.widget.TextView).apply {
                    text = day.toString()
                    isActivated = day in selectedDays
                    setBackgroundResource(if (isActivated) R.drawable.bg_day_selected_circle else R.drawable.bg_day_unselected_circle)
                    // remove returns false when the day was absent, in which case the day is
                    // added; the cell is then rebound so its background reflects the new state.
                    setOnClickListener { if (!selectedDays.remove(day)) selectedDays.add(day); notifyItemChanged(position) }
                }
            }
        }

        // Seven columns, so days 1 to 7 fill the first row.
        binding.rvDates.setLayoutManager(GridLayoutManager(requireContext(), 7))

        binding.rvDates.setAdapter(adapter)

        // 设置按钮点击事件
        binding.btnCancel.setOnClickListener { dismiss() }
        binding.btnConfirm.setOnClickListener { // 确认按钮
            if (selectedDays.isEmpty()) {
                Toast.makeText(requireContext(), "请至少选中一天", Toast.LENGTH_SHORT).show()
            } else {
                // Sorted ascending regardless of tap order, e.g. taps on 15, 1, 5 give "1,5,15".
                val daysString = selectedDays.sorted().joinToString(",")
                onConfirm(daysString)
                dismiss()
            }
        }
    }
}
