/*
 * Keeps the adapter with the binding so binding code can read the adapter's selection state;
 * DEFAULT_TYPE is 0.
 */
package app.zalvebex

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemRestrictionAppBinding

class RestrictionViewHolder(val adapter: RestrictionAppAdapter, val binding: ItemRestrictionAppBinding) :
    RecyclerView.ViewHolder(binding.root as CardView) {
    companion object {
        const val DEFAULT_TYPE = 0
    }
}
