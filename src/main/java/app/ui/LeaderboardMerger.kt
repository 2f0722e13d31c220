/*
 * Swaps a leaderboard entry for the map's entry with the same userId; if there is none, it returns
 * the input unchanged.
 */
package app.ui

import com.landevia.todo.api.StudyRoomLeaderboardEntryDto

import java.util.function.UnaryOperator

class LeaderboardMerger(usersById: LinkedHashMap<Long, StudyRoomLeaderboardEntryDto>) : UnaryOperator<StudyRoomLeaderboardEntryDto> {
    val usersById: Map<Long, StudyRoomLeaderboardEntryDto> = usersById

    override fun apply(dto: StudyRoomLeaderboardEntryDto): StudyRoomLeaderboardEntryDto = usersById[dto.userId] ?: dto
}
