/*
 * Shows every ThemeAccentPalette as a tappable grid cell and tracks which one is picked. Each bind
 * paints the swatch and label, and shows the check view and a stroke only on the cell that equals
 * selectedPalette. A tap updates that field, reports the palette through onSelect and rebinds
 * every cell, so the old selection loses its marks.
 */
package com.landevia.todo.theme

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.landevia.todo.R
import com.landevia.todo.databinding.ItemThemeAccentPickBinding

class AccentGridAdapter(
    initialSelected: ThemeAccentPalette,
    private val onSelect: (ThemeAccentPalette) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only a tap in a cell changes it; the owner learns of the change through onSelect.
     */
    var selectedPalette: ThemeAccentPalette = initialSelected
        private set

    override fun getItemCount(): Int = ThemeAccentPalette.all.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemThemeAccentPickBinding.inflate(
            LayoutInflater.from(parent.context), parent, false,
        )
        return PaletteFragment(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val p = ThemeAccentPalette.all[position]
        (holder as PaletteFragment).bind(p)
    }

    /**
     * Holds one cell's binding. Because it is an inner class, it can read selectedPalette and call
     * notifyDataSetChanged on the adapter.
     */
    private inner class PaletteFragment(private val binding: ItemThemeAccentPickBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(p: ThemeAccentPalette) {
            val ctx = binding.root.context
            val selected = p == selectedPalette
            binding.firstView.setCardBackgroundColor(ContextCompat.getColor(ctx, p.colorRes))
            binding.fourthView.setText(ctx.getText(p.labelRes))
            binding.thirdView.visibility = if (selected) View.VISIBLE else View.GONE
            val card = binding.secondView
            // Рамка цвета colorPrimary — только у выбранного оттенка.
            val neutralStroke = MaterialColors.getColor(card.context, R.attr.colorPrimary, 0)
            if (selected) {
                card.strokeWidth = ctx.resources.getDimensionPixelSize(R.dimen.theme_accent_pick_stroke)
                card.strokeColor = neutralStroke
            } else {
                // The width is reset explicitly because a recycled card can still carry the stroke
                // from an earlier selected bind.
                card.strokeWidth = 0
            }
            binding.root.setOnClickListener {
                selectedPalette = p
                onSelect(p)
                notifyDataSetChanged()
            }
        }
    }
}
