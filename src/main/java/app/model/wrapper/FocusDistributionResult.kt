package app.model.wrapper

/**
 * Holds distribution slices together with a total minute count and day count.
 */
data class FocusDistributionResult(
    val slices: List<FocusDistributionSlice>,
    val totalMinutes: Int,
    val dayCount: Int
)
