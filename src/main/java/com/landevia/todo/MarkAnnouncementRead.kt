/*
 * Marks one announcement read, then reloads the leaderboard without reset; a failure is dropped
 * without any message.
 */
package com.landevia.todo

// ══════════════════════════════════════════════════════
//  お知らせ既読
// ══════════════════════════════════════════════════════

private suspend fun StudyRoomDetailFragment.markAnnouncementRead(id: Long) {
    runCatching {
        repository().markAnnouncementRead(roomId(), id)
    }.onSuccess { loadLeaderboard(reset = false) }
}
