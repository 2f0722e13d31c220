package app.ui

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemLotteryWinBinding

class WinViewHolder(val binding: ItemLotteryWinBinding) : RecyclerView.ViewHolder(binding.root)
