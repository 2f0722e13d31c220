/*
 * Row holder that keeps a SimpleItemBinding and hands its root view to RecyclerView.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView
import app.todo.dao.SimpleItemBinding

class BindingViewHolder(val binding: SimpleItemBinding) : RecyclerView.ViewHolder(binding.getRoot())
