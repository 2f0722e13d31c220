/*
 * Wraps a focus distribution legend row's binding and uses its root as the row view.
 */
package app.zalvebex

import androidx.recyclerview.widget.RecyclerView
import com.landevia.todo.databinding.ItemFocusDistributionLegendBinding

class SimpleBindingViewHolder(val binding: ItemFocusDistributionLegendBinding) : RecyclerView.ViewHolder(binding.root)
