package app.ui.model

import com.landevia.todo.model.ChallengeRegistrationEntity
import com.landevia.todo.model.ChallengeSeasonEntity

/**
 * Calendar entries are untyped and nullable, so callers must check each entry's type.
 */
data class Ongoing(
    val season: ChallengeSeasonEntity,
    val registration: ChallengeRegistrationEntity,
    val todayPoints: Int,
    val canCheckinToday: Boolean,
    val calendar: List<Any?>
) : ChallengeState()
