package app.ui

import androidx.recyclerview.widget.RecyclerView
import app.binding.HomeTodoItemBinding
import com.google.android.material.card.MaterialCardView

/**
 * Keeps the adapter so the click listener can reach it.
 */
class TodoViewHolder(val adapter: TodoListAdapter, val binding: HomeTodoItemBinding) :
    RecyclerView.ViewHolder(binding.root as MaterialCardView)
