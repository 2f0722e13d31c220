/*
 * A ChallengeState case that holds a season and a day count until its start, which may be null.
 */
package app.ui.model

import com.landevia.todo.model.ChallengeSeasonEntity

data class Available(
    val season: ChallengeSeasonEntity,
    val daysUntilStart: Int?
) : ChallengeState()
