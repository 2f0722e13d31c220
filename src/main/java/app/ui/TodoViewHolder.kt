package app.ui

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemHomeTodoBinding
import com.google.android.material.card.MaterialCardView

/**
 * Keeps the adapter so the click listener can reach it.
 */
class TodoViewHolder(val adapter: TodoListAdapter, val binding: ItemHomeTodoBinding) :
    RecyclerView.ViewHolder(binding.root as MaterialCardView)
