package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import app.todo.dao.AppItemBinding

/**
 * Holder whose root is the binding's root view.
 */
class LayoutViewHolder(val binding: AppItemBinding) : RecyclerView.ViewHolder(binding.root)
