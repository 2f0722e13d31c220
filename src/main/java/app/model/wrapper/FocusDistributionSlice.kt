package app.model.wrapper

/**
 * One distribution entry with its label, minutes and percent value.
 */
data class FocusDistributionSlice(
    val label: String,
    val minutes: Int,
    val percent: Float
)
