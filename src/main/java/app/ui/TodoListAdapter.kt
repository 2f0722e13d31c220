package app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemHomeTodoBinding
import com.google.android.material.card.MaterialCardView
import com.landevia.todo.DispatchingClickListener
import com.landevia.todo.R
import com.landevia.todo.model.TodoWithInstance

class TodoListAdapter(val onToggleCompleted: (TodoWithInstance, Boolean) -> Unit) :
    ListAdapter<TodoWithInstance, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_home_todo, parent, false)
        val binding = ItemHomeTodoBinding.bind(view)
        return TodoViewHolder(this, binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as TodoViewHolder
        val taskInstance = getItem(position) as TodoWithInstance
        val binding = h.binding
        (binding.tvTaskTitle as TextView).text = taskInstance.title

        val series = taskInstance.series
        val important = series.important
        val urgent = series.urgent
        // The quadrants are important and urgent → 1, important only → 2, urgent only → 3, neither
        // → 4. For example, important=false with urgent=true picks quadrant_3_bg.
        val colorInt: Int = when {
            important && urgent -> (binding.root as MaterialCardView).context.getColor(R.color.quadrant_1_bg)
            !important && urgent -> (binding.root as MaterialCardView).context.getColor(R.color.quadrant_3_bg)
            important && !urgent -> (binding.root as MaterialCardView).context.getColor(R.color.quadrant_2_bg)
            else -> (binding.root as MaterialCardView).context.getColor(R.color.quadrant_4_bg)
        }
        (binding.root as MaterialCardView).setCardBackgroundColor(colorInt)

        // Completed titles get flag 16 set and alpha 0.6; others get the flag cleared and full
        // alpha. Both branches are needed because a recycled holder keeps the previous row's
        // flags.
        if (taskInstance.isCompleted) {
            val titleView = binding.tvTaskTitle as TextView
            titleView.paintFlags = titleView.paintFlags or 16
            titleView.alpha = 0.6f
        } else {
            val titleView = binding.tvTaskTitle as TextView
            titleView.paintFlags = titleView.paintFlags and 16.inv()
            titleView.alpha = 1.0f
        }

        (binding.root as MaterialCardView).setOnClickListener(DispatchingClickListener(5, h.adapter, taskInstance))
    }

    companion object {
        /**
         * One callback instance is shared by every adapter of this class.
         */
        val DIFF_CALLBACK = MultiTypeDiffCallback<TodoWithInstance>(1, 0)
    }
}
