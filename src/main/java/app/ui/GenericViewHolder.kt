package app.ui

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemLotteryPeriodOverviewBinding

/**
 * 通用列表项 ViewHolder
 */
class GenericViewHolder(
    val binding: ItemLotteryPeriodOverviewBinding
) : RecyclerView.ViewHolder(binding.root)
