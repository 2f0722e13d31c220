/*
 * Holds an ItemInvitationBinding row; construction casts its root to MaterialCardView and throws
 * ClassCastException if the layout root is another type.
 */
package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemInvitationBinding
import com.google.android.material.card.MaterialCardView

class CardViewHolder(
    val binding: ItemInvitationBinding
) : RecyclerView.ViewHolder(binding.root as MaterialCardView)
