/*
 * Pairs a distribution slice with its display color and duration text.
 */
package app.model.wrapper

data class FocusDistributionLegendRow(
    val slice: FocusDistributionSlice,
    val color: Int,
    val durationText: String
)
