package app.ui

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemLotteryTicketBinding

class TicketViewHolder(val binding: ItemLotteryTicketBinding) : RecyclerView.ViewHolder(binding.root)
