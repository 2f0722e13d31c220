package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemHabitReportWeekBinding

/**
 * Row holder for ZalveBexAdapter using the binding root as its item view.
 */
class ContainerViewHolder(
    val parent: ZalveBexAdapter,
    val binding: ItemHabitReportWeekBinding
) : RecyclerView.ViewHolder(binding.root)
