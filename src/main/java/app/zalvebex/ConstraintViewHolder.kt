package app.zalvebex

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.todo.dao.SimpleItemBinding

/**
 * Row holder for ZalveBexAdapter whose item view is the binding root, cast to ConstraintLayout.
 */
class ConstraintViewHolder(
    val parent: ZalveBexAdapter,
    val b: SimpleItemBinding
) : RecyclerView.ViewHolder(b.root as ConstraintLayout)
