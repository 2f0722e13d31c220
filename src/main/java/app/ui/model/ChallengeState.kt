package app.ui.model

/** The home challenge card's states: [Available], [RegisteredUpcoming], [Ongoing]. */
sealed class ChallengeState
