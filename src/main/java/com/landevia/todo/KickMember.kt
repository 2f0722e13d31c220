/*
 * Kicks one leaderboard member out of the room through the API, then reloads the leaderboard with
 * reset on success or shows the error.
 */
package com.landevia.todo

import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.api.StudyRoomLeaderboardEntryDto
import app.todo.dao.PermissionUtils

// ══════════════════════════════════════════════════════
//  メンバー除名
// ══════════════════════════════════════════════════════

private suspend fun StudyRoomDetailFragment.kickMember(entry: StudyRoomLeaderboardEntryDto) {
    runCatching {
        RetrofitClient.studyRoomApi.kickMember(roomId(), entry.userId)
    }.onSuccess {
        // The whole list reloads rather than removing the entry locally.
        loadLeaderboard(reset = true)
    }.onFailure {
        PermissionUtils.showError(this, it)
    }
}
