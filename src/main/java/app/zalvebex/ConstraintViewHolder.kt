package app.zalvebex

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemHabitReportBinding

/**
 * Row holder for ZalveBexAdapter whose item view is the binding root, cast to ConstraintLayout.
 */
class ConstraintViewHolder(
    val parent: ZalveBexAdapter,
    val binding: ItemHabitReportBinding
) : RecyclerView.ViewHolder(binding.root as ConstraintLayout)
