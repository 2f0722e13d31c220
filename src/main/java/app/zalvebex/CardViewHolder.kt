package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import app.todo.dao.ActivityDao
import com.google.android.material.card.MaterialCardView

/**
 * The binding root is cast to MaterialCardView, so the inflated layout must have a card at its
 * root.
 */
class CardViewHolder(
    val binding: ActivityDao
) : RecyclerView.ViewHolder(binding.rootView as MaterialCardView)
