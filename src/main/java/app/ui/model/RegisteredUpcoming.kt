/*
 * A ChallengeState case that pairs a season with its registration and a day count until start that
 * is never null.
 */
package app.ui.model

import com.landevia.todo.model.ChallengeRegistrationEntity
import com.landevia.todo.model.ChallengeSeasonEntity

data class RegisteredUpcoming(
    val season: ChallengeSeasonEntity,
    val registration: ChallengeRegistrationEntity,
    val daysUntilStart: Int
) : ChallengeState()
