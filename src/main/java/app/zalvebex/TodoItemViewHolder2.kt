package app.zalvebex

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemTodoTaskBinding

class TodoItemViewHolder2(
    val adapter: TodoAdapter,
    val binding: ItemTodoTaskBinding
) : RecyclerView.ViewHolder(
    binding.root as FrameLayout
) {

    companion object {
        /**
         * There is a single view type; other holders use the same value, so it is only unique
         * within its own adapter.
         */
        const val VIEW_TYPE = 0
    }
}
