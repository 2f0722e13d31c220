package app.zalvebex

import androidx.recyclerview.widget.DiffUtil
import app.model.wrapper.FocusDistributionLegendRow

/**
 * Legend rows are the same row when slice.label matches; content compares the full rows with equals.
 */
object ItemDiffCallback : DiffUtil.ItemCallback<FocusDistributionLegendRow>() {

    override fun areItemsTheSame(
        oldItem: FocusDistributionLegendRow,
        newItem: FocusDistributionLegendRow
    ): Boolean = oldItem.slice.label == newItem.slice.label

    override fun areContentsTheSame(
        oldItem: FocusDistributionLegendRow,
        newItem: FocusDistributionLegendRow
    ): Boolean = oldItem == newItem
}
