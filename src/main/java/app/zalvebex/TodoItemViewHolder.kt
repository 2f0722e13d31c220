package app.zalvebex

import android.widget.FrameLayout
import com.landevia.todo.databinding.ItemTodoTaskBinding
import androidx.recyclerview.widget.RecyclerView

class TodoItemViewHolder(val binding: ItemTodoTaskBinding) : RecyclerView.ViewHolder(binding.root as FrameLayout)
