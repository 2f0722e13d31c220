package app.ui

import com.google.android.material.card.MaterialCardView

import app.todo.dao.SessionHolder

class CardViewHolder(val binding: SessionHolder) : androidx.recyclerview.widget.y1_2(
    when (binding.type) {
        /**
         * Both branches cast the same way, so a content view that is not a MaterialCardView throws
         * here.
         */
        1 -> binding.content as MaterialCardView
        else -> binding.content as MaterialCardView
    }
)
