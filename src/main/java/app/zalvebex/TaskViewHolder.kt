/*
 * Holds a compact task row's binding along with its TaskAdapter, so the row's listeners can reach
 * the adapter's callbacks. The binding root must be a FrameLayout, or the cast throws.
 */
package app.zalvebex

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemQuadrantTaskCompactBinding

class TaskViewHolder(val adapter: TaskAdapter, val binding: ItemQuadrantTaskCompactBinding) : RecyclerView.ViewHolder(binding.root as FrameLayout)
