/*
 * Holds a monthly date cell's binding and its adapter; the constructor's cast throws unless the
 * binding's root is a MaterialCardView.
 */
package app.dialog

import androidx.recyclerview.widget.RecyclerView
import app.ui.MixedItemAdapter
import com.google.android.material.card.MaterialCardView
import com.landevia.todo.databinding.ItemMonthlyDateBinding

class DayViewHolder(val adapter: MixedItemAdapter, val binding: ItemMonthlyDateBinding) : RecyclerView.ViewHolder(binding.root as MaterialCardView) {

}
