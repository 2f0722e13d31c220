/*
 * Row holder keeping the lottery-win item binding; the binding's root must be a MaterialCardView.
 */
package app.ui

import com.google.android.material.card.MaterialCardView

import com.landevia.todo.databinding.ItemLotteryWinBinding

class WinViewHolder(val binding: ItemLotteryWinBinding) : androidx.recyclerview.widget.RecyclerView.ViewHolder(
    binding.root as MaterialCardView
)
