package app.zalvebex

import androidx.recyclerview.widget.DiffUtil
import app.model.wrapper.FocusDistributionLegendRow

/**
 * Legend rows are the same row when slice.key matches; content compares the full rows with equals.
 */
object ItemDiffCallback : DiffUtil.ItemCallback<FocusDistributionLegendRow>() {

    override fun areItemsTheSame(
        oldItem: FocusDistributionLegendRow,
        newItem: FocusDistributionLegendRow
    ): Boolean = oldItem.slice.key == newItem.slice.key

    override fun areContentsTheSame(
        oldItem: FocusDistributionLegendRow,
        newItem: FocusDistributionLegendRow
    ): Boolean = oldItem == newItem
}
