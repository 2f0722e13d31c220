package app.ui

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemLotteryPeriodOverviewBinding

class LotteryHistoryHolder(val binding: ItemLotteryPeriodOverviewBinding) : RecyclerView.ViewHolder(binding.root)
