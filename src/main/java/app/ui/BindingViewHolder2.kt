package app.ui

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemJadeProductBinding

/**
 * 通用列表项 ViewHolder
 */
class BindingViewHolder2(
    val binding: ItemJadeProductBinding
) : RecyclerView.ViewHolder(binding.root)
