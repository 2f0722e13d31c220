package app.ui

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import app.todo.dao.DeletionDaoHolder

/**
 * The binding's primary view becomes the item view and must be a MaterialCardView, or the cast
 * fails.
 */
class CardViewHolder2(
    val binding: DeletionDaoHolder,
) : RecyclerView.ViewHolder(binding.primary as MaterialCardView)
