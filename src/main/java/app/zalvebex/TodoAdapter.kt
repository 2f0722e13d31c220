package app.zalvebex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.landevia.todo.databinding.ItemTodoTaskBinding
import androidx.recyclerview.widget.ListAdapter
import app.ui.MultiTypeDiffCallback
import com.google.android.material.checkbox.MaterialCheckBox
import com.landevia.todo.R
import com.landevia.todo.model.TodoWithInstance

class TodoAdapter(
    val onItemClick: (TodoWithInstance, Boolean) -> Unit,
    val onItemLongClick: (TodoWithInstance) -> Unit,
    val getSelectedDate: () -> Long
) : ListAdapter<TodoWithInstance, TodoItemViewHolder2>(MultiTypeDiffCallback(17)) {

    // 控制是否显示重复日期
    val showRepeatDays: Boolean = false

    override fun onBindViewHolder(holder: TodoItemViewHolder2, position: Int) {
        val item = getItem(position)
        holder.run {
            (binding.tvTaskTitle as TextView).text = item.title
            val checkBox = binding.cbTask as MaterialCheckBox
            // The old listener is removed before isChecked is set, so restoring a recycled row's
            // state does not fire a listener left from the item it showed before.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = item.isCompleted
            (binding.tvTaskTitle as TextView).paint.isStrikeThruText = item.isCompleted

            // 复选框点击事件
            checkBox.setOnClickListener(TodoCheckClickListener(item.isCompleted, this@TodoAdapter, binding, item))

            val rootView = binding.root as FrameLayout
            rootView.setOnLongClickListener(ItemLongClickListener(this@TodoAdapter, binding, item, 1))

            // Quadrant 1 is important and urgent, 2 important only, 3 urgent only; 4 and any other
            // value fall to neither, so quadrant 7 gets quadrant_4_bg.
            val (isImportant, isUrgent) = when (item.quadrant) {
                1 -> Pair(true, true)
                2 -> Pair(true, false)
                3 -> Pair(false, true)
                else -> Pair(false, false)
            }
            (binding.llTaskContent as LinearLayout).setBackgroundColor(
                rootView.context.getColor(
                    when {
                        isImportant && isUrgent -> R.color.quadrant_1_bg
                        isImportant && !isUrgent -> R.color.quadrant_2_bg
                        !isImportant && isUrgent -> R.color.quadrant_3_bg
                        else -> R.color.quadrant_4_bg
                    }
                )
            )

            // 显示重复日期
            if (showRepeatDays) {
                val repeatText = formatRepeatDays(item.series.repeatDays)
                if (repeatText.isNotEmpty()) {
                    (binding.tvRepeatDays as TextView).text = repeatText
                    (binding.tvRepeatDays as TextView).visibility = View.VISIBLE
                } else {
                    (binding.tvRepeatDays as TextView).visibility = View.GONE
                }
            } else {
                // 不显示重复日期
                (binding.tvRepeatDays as TextView).visibility = View.GONE
            }
        }
    }

    // 格式化重复日期显示（星期）
    private fun formatRepeatDays(repeatDays: String): String {
        if (repeatDays.isEmpty()) return ""

        val weekMap = mapOf(
            "1" to "周一", "2" to "周二", "3" to "周三",
            "4" to "周四", "5" to "周五", "6" to "周六",
            "7" to "周日"
        )

        // Each comma-separated entry is trimmed and looked up, and anything but 1 to 7 is dropped:
        // " 1, 3,9" becomes 每周周一、周三, while input with no valid day gives an empty string.
        val days = repeatDays.split(",").mapNotNull { weekMap[it.trim()] }
        return if (days.isNotEmpty()) "每周" + days.joinToString("、") else ""
    }

    /**
     * Each row's view holder receives this adapter along with the freshly inflated binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TodoItemViewHolder2 {
        val binding = ItemTodoTaskBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TodoItemViewHolder2(this, binding)
    }

}
