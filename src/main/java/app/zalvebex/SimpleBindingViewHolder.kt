package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import app.todo.dao.SimpleItemBinding

/**
 * Holder whose root is taken straight from SimpleItemBinding.
 */
class SimpleBindingViewHolder(val binding: SimpleItemBinding) : RecyclerView.ViewHolder(binding.root)
