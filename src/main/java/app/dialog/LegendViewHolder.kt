package app.dialog

import androidx.recyclerview.widget.RecyclerView
import dao.FocusDistributionLegendAllBinding

/**
 * Holder that keeps the legend binding so its views can be reached directly.
 */
class LegendViewHolder(
  @JvmField val binding: FocusDistributionLegendAllBinding,
) : RecyclerView.ViewHolder(binding.root)
