package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemAppUsageBarBinding

/**
 * Wraps an app usage bar row's binding; its root is the row view.
 */
class ItemBindingViewHolder(val binding: ItemAppUsageBarBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        const val VIEW_TYPE = 0
    }
}
