/*
 * A ChallengeState case that holds a season with its registration, today's points, whether
 * check-in is allowed today, and the state of each calendar day.
 */
package app.ui.model

import com.landevia.todo.model.ChallengeRegistrationEntity
import com.landevia.todo.model.ChallengeSeasonEntity
import com.landevia.todo.model.CheckinDayState

data class Ongoing(
    val season: ChallengeSeasonEntity,
    val registration: ChallengeRegistrationEntity,
    val todayPoints: Int,
    val canCheckinToday: Boolean,
    val calendar: List<CheckinDayState>
) : ChallengeState()
