/*
 * Holds one accent-pick row binding so RecyclerView can reuse it.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemThemeAccentPickBinding

class PaletteHolder(val binding: ItemThemeAccentPickBinding) : RecyclerView.ViewHolder(binding.root)
