package app.ui

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import app.todo.dao.TodoInstanceDao

/**
 * Holds one preset row; the adapter is kept so the row's events can reach it.
 */
class PresetViewHolder(val adapter: PresetAdapter, val binding: TodoInstanceDao) : RecyclerView.ViewHolder(binding.root as CardView)
