/*
 * Holds one focus preset row's binding and its owning PresetAdapter; the binding's root is
 * expected to be a CardView.
 */
package app.ui

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.landevia.todo.databinding.ItemFocusPresetBinding

class PresetViewHolder(val adapter: PresetAdapter, val binding: ItemFocusPresetBinding) : RecyclerView.ViewHolder(binding.root as CardView)
