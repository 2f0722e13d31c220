package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemFocusDistributionLegendBinding

class FocusLegendViewHolder(val binding: ItemFocusDistributionLegendBinding) : RecyclerView.ViewHolder(binding.root)
