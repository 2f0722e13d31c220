package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import app.todo.dao.SimpleItemBinding

/**
 * Row holder for ZalveBexAdapter using the binding's containerView() as its item view.
 */
class ContainerViewHolder(
    val parent: ZalveBexAdapter,
    val b: SimpleItemBinding
) : RecyclerView.ViewHolder(b.containerView())
