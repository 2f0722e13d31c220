/*
 * Holds an ItemStatCardBinding so a RecyclerView can reuse one stat card.
 */
package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemStatCardBinding

class LayoutViewHolder(val binding: ItemStatCardBinding) : RecyclerView.ViewHolder(binding.root)
