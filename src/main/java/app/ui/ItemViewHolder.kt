/*
 * RecyclerView row holder around a SimpleItemBinding that uses the binding's root as its itemView;
 * ITEM_TYPE names view type 0.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView
import app.todo.dao.SimpleItemBinding

class ItemViewHolder(
    val binding: SimpleItemBinding
) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        const val ITEM_TYPE = 0
    }
}
