package app.ui

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.todo.dao.ActivityDao

/**
 * The binding's root must be a CardView or construction throws ClassCastException.
 */
class CardViewHolder(
    val adapter: ConfigurableListAdapter,
    val binding: ActivityDao
) : RecyclerView.ViewHolder(binding.root as CardView)
