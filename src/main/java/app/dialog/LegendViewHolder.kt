/*
 * Holds a statistics-option item binding so an adapter can reach its views directly.
 */
package app.dialog

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemStatisticsOptionBinding

class LegendViewHolder(
  @JvmField val binding: ItemStatisticsOptionBinding,
) : RecyclerView.ViewHolder(binding.root)
