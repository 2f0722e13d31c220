package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import app.todo.dao.SimpleItemBinding

/**
 * Row holder for ZalveBexAdapter using the binding's rootView() as its item view.
 */
class RootViewHolder(
    val parent: ZalveBexAdapter,
    val b: SimpleItemBinding
) : RecyclerView.ViewHolder(b.rootView())
