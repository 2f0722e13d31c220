package com.landevia.todo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/** Silently reloads the leaderboard every 30 seconds until the scope's job is cancelled. */
internal suspend fun StudyRoomDetailFragment.startPolling(scope: CoroutineScope) {
    // A missing Job counts as active, so the loop then runs until this coroutine itself is
    // cancelled.
    while (scope.coroutineContext[Job]?.isActive != false) {
        delay(30_000L)
        if (isAdded) {
            loadLeaderboard(silent = true, includeMembers = false)
        }
    }
}
