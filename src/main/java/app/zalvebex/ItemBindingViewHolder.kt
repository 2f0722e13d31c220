package app.zalvebex

import androidx.appcompat.widget.w_2
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps a w_2 binding whose d() supplies the row root view.
 */
class ItemBindingViewHolder(val binding: w_2) : RecyclerView.ViewHolder(binding.d()) {
    companion object {
        const val VIEW_TYPE = 0
    }
}
