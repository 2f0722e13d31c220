/*
 * Lists PresetHabit templates grouped by category in ItemHabitTemplateBinding rows. A category
 * header shows on the first row of each run of equal categories, and a tap passes that row's habit
 * to onTemplateSelected.
 */
package app.zalvebex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.settings.PresetHabit
import androidx.recyclerview.widget.DiffUtil
import com.landevia.todo.databinding.ItemHabitTemplateBinding
import com.landevia.todo.R
import com.landevia.todo.utils.IconParkIcons

class TemplateAdapter(
    val onTemplateSelected: (PresetHabit) -> Unit
) : ListAdapter<TemplateItem, TemplateViewHolder>(DIFF_CALLBACK) {

    companion object {
        @JvmField
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<TemplateItem>() {
            // Rows count as the same item when their habit names match, so two templates sharing a
            // name are treated as one item by the diff.
            override fun areItemsTheSame(oldItem: TemplateItem, newItem: TemplateItem) = oldItem.habit.name == newItem.habit.name
            override fun areContentsTheSame(oldItem: TemplateItem, newItem: TemplateItem) = oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val binding = ItemHabitTemplateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TemplateViewHolder(this, binding)
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        val item = getItem(position)
        // Compares with the previous row only, so the list must arrive grouped by category:
        // categories A, A, B show headers at rows 0 and 2, while A, B, A would show A's header
        // twice.
        val showCategoryHeader = position == 0 || getItem(position - 1).category != item.category
        val binding = holder.binding

        if (showCategoryHeader) {
            binding.tvCategory.visibility = View.VISIBLE
            binding.tvCategory.text = item.category
        } else {
            binding.tvCategory.visibility = View.GONE
        }

        // 加载图标
        try {
            binding.ivIcon.setImageResource(IconParkIcons.getIconResId(item.habit.iconId))
        } catch (e: Exception) {
            binding.ivIcon.setImageResource(R.drawable.ic_iconpark_check)
        }

        binding.tvName.text = item.habit.name
        // With targetValue 8 and no unit, the text ends in 目标8次.
        binding.tvDesc.text = "${item.habit.habitType} · 目标${item.habit.targetValue}${item.habit.unit ?: "次"}"

        binding.root.setOnClickListener { holder.adapter.onTemplateSelected(item.habit) }
    }
}
