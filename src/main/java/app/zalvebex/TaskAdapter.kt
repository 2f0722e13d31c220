/*
 * Lists tasks as compact quadrant rows with a checkbox and a title, striking through completed
 * ones. The owner supplies three callbacks. onCheckBoxClick and onItemLongClick receive task
 * actions. getSelectedDate is read by CheckBoxClickListener and ItemLongClickListener at event
 * time, not at bind time, to block changes on past days. Each bind installs new listeners that
 * capture that row's item and completed state.
 */
package app.zalvebex

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import com.landevia.todo.databinding.ItemQuadrantTaskCompactBinding
import com.google.android.material.checkbox.MaterialCheckBox
import com.landevia.todo.R
import com.landevia.todo.model.TodoWithInstance
import app.ui.MultiTypeDiffCallback

class TaskAdapter(
    val onCheckBoxClick: (TodoWithInstance, Boolean) -> Unit,
    val onItemLongClick: (TodoWithInstance) -> Unit,
    val getSelectedDate: () -> Long
) : ListAdapter<TodoWithInstance, TaskViewHolder>(MultiTypeDiffCallback(10)) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val binding = ItemQuadrantTaskCompactBinding.inflate(android.view.LayoutInflater.from(parent.context), parent, false)
        return TaskViewHolder(this, binding)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        val vh = holder
        val item = getItem(position)
        val adapter = vh.adapter
        val binding = vh.binding
        (binding.tvTaskTitle as TextView).text = item.title
        // The change listener is cleared before isChecked is set, so the programmatic update fires
        // no leftover listener. The click listener gets this bind's state and reports its negation
        // as the new state. The long-click listener is given kind 0, which selects the TaskAdapter
        // and TaskViewHolder branch.
        val isChecked = item.isCompleted
        (binding.cbTask as MaterialCheckBox).setOnCheckedChangeListener(null)
        (binding.cbTask as MaterialCheckBox).isChecked = isChecked
        (binding.tvTaskTitle as TextView).paint.isStrikeThruText = isChecked
        (binding.cbTask as MaterialCheckBox).setOnClickListener(CheckBoxClickListener(isChecked, adapter, binding, vh, item))
        (binding.root as FrameLayout).setOnLongClickListener(ItemLongClickListener(adapter, vh, item, 0))
    }
}
