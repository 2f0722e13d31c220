package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemHabitReportMonthBinding

/**
 * Row holder for ZalveBexAdapter using the binding root as its item view.
 */
class RootViewHolder(
    val parent: ZalveBexAdapter,
    val binding: ItemHabitReportMonthBinding
) : RecyclerView.ViewHolder(binding.root)
