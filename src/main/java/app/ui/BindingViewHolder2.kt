package app.ui

import androidx.recyclerview.widget.RecyclerView
import app.todo.dao.SimpleItemBinding

/**
 * 通用列表项 ViewHolder
 */
internal class BindingViewHolder2(
    val binding: SimpleItemBinding
) : RecyclerView.ViewHolder(binding.root)
