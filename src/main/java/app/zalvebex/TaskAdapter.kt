package app.zalvebex

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import app.todo.dao.DatabaseHolder
import com.google.android.material.checkbox.MaterialCheckBox
import com.landevia.todo.R
import com.landevia.todo.model.TodoWithInstance
import com.bumptech.glide.c_2
import app.ui.AppUtils
import app.ui.MultiTypeDiffCallback

/**
 * getSelectedDate is read at click time, so changing the viewed day takes effect without a rebind.
 */
class TaskAdapter(
    val onCheckBoxClick: (TodoWithInstance, Boolean) -> Unit,
    val onItemLongClick: (TodoWithInstance) -> Unit,
    val getSelectedDate: () -> Long
) : ListAdapter<TodoWithInstance, TaskViewHolder>(MultiTypeDiffCallback(10)) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val view = AppUtils.inflateView(parent, "parent", R.layout.item_quadrant_task_compact, parent, false)
        var missingId = R.id.cb_task
        val checkBox = c_2.t(view, R.id.cb_task) as MaterialCheckBox?
        if (checkBox != null) {
            missingId = R.id.ll_task_content
            val content = c_2.t(view, R.id.ll_task_content) as LinearLayout?
            if (content != null) {
                missingId = R.id.tv_task_title
                val title = c_2.t(view, R.id.tv_task_title) as TextView?
                if (title != null) {
                    // The row root must be a FrameLayout, as TaskViewHolder casts it back.
                    val binding = DatabaseHolder(view as FrameLayout, checkBox, content, title)
                    return TaskViewHolder(this, binding)
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        val vh = holder
        val item = getItem(position)
        val adapter = vh.adapter
        val binding = vh.binding
        (binding.statement as TextView).text = item.title
        val isChecked = item.isCompleted
        (binding.callback as MaterialCheckBox).setOnCheckedChangeListener(null)
        (binding.callback as MaterialCheckBox).isChecked = isChecked
        (binding.statement as TextView).paint.isStrikeThruText = isChecked
        (binding.callback as MaterialCheckBox).setOnClickListener(CheckBoxClickListener(isChecked, adapter, binding, vh, item))
        (binding.lock as FrameLayout).setOnLongClickListener(ItemLongClickListener(adapter, vh, item, 0))
    }
}
