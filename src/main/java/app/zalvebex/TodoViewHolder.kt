/*
 * Pairs a PairAdapter with an AppItemBinding row whose root is the item view.
 */
package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import app.todo.dao.AppItemBinding

class TodoViewHolder(
    val adapter: PairAdapter,
    val binding: AppItemBinding
) : RecyclerView.ViewHolder(binding.root)
