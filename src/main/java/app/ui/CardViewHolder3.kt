/*
 * Wraps a lottery-ticket item binding as a RecyclerView holder; the root must be a
 * MaterialCardView, or the cast throws.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.landevia.todo.databinding.ItemLotteryTicketBinding

class CardViewHolder2(
    val binding: ItemLotteryTicketBinding,
) : RecyclerView.ViewHolder(binding.root as MaterialCardView)
