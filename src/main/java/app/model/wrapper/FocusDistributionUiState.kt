package app.model.wrapper

/**
 * Display state for the distribution: labels, slices and average and empty flags.
 */
data class FocusDistributionUiState(
    val rangeLabel: String,
    val summaryText: String,
    val showDailyAverage: Boolean,
    val slices: List<FocusDistributionSlice>,
    val isEmpty: Boolean
)
