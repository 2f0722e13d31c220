/*
 * Fetches one leaderboard page, stores its page and hasMore, and appends only unseen users to the
 * list.
 */
package com.landevia.todo

import app.todo.dao.PermissionUtils

// ══════════════════════════════════════════════════════
//  ページング
// ══════════════════════════════════════════════════════

internal suspend fun StudyRoomDetailFragment.loadNextPage(nextPage: Int) {
    try {
        runCatching { repository().leaderboard(roomId(), nextPage, pageSize) }
            .onSuccess { resp ->
                if (!isAdded) return@onSuccess
                page = resp.page; hasMore = resp.hasMore

                val existingIds = entries.map { it.userId }.toSet()
                // Filtering by userId stops repeats: if ids 1 and 2 are listed and the page
                // returns 2 and 3, only 3 is added.
                val newEntries  = resp.entries.filter { it.userId !in existingIds }
                entries.addAll(newEntries)
                adapter.submitList(entries.toList())
                restoreListState()
            }
            .onFailure { PermissionUtils.showError(this, it) }
    } finally {
        // The finally block runs on success and failure alike, so isLoading is always cleared and
        // the footer refreshed.
        isLoading = false
        if (isAdded) updateLoadMoreState(false, !hasMore && entries.isNotEmpty())
    }
}
