/*
 * Removes today's underperforming members, shows the removed count in a toast, then reloads the
 * leaderboard with reset.
 */
package com.landevia.todo

import android.widget.Toast
import app.todo.dao.PermissionUtils

internal suspend fun StudyRoomDetailFragment.removeUnderperforming() {
    runCatching {
        repository().removeUnderperformingToday(roomId())
    }.onSuccess { result ->
        if (!isAdded) return@onSuccess
        Toast.makeText(
            requireContext(),
            getString(R.string.study_room_remove_underperforming_done, result.removedCount),
            Toast.LENGTH_SHORT
        ).show()
        loadLeaderboard(reset = true)
    }.onFailure {
        PermissionUtils.showError(this, it)
    }
}
