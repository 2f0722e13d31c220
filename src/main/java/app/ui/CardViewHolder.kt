/*
 * Holds an item binding whose root must be a CardView, along with a ConfigurableListAdapter
 * reference.
 */
package app.ui

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemScheduleBinding

class CardViewHolder(
    val adapter: ConfigurableListAdapter,
    val binding: ItemScheduleBinding
) : RecyclerView.ViewHolder(binding.root as CardView)
