package app.zalvebex

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.todo.dao.DaoHolder

/**
 * Keeps the adapter so bind code can read its selection state and callbacks.
 */
class RestrictionViewHolder(val adapter: RestrictionAppAdapter, val binding: DaoHolder) :
    RecyclerView.ViewHolder(binding.root as CardView) {
    companion object {
        const val DEFAULT_TYPE = 0
    }
}
