package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemDayTodoBinding

class TodoItemViewHolder(val binding: ItemDayTodoBinding) : RecyclerView.ViewHolder(binding.root)
