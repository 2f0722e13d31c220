package app.ui

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemJadeEventBinding

/**
 * 流水记录列表项的 ViewHolder
 */
internal class JadeEventViewHolder(
val binding: ItemJadeEventBinding
) : RecyclerView.ViewHolder(binding.root)
