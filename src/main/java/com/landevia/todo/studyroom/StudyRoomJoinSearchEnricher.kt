/*
 * Pairs public study room items with repository lookups of their normalized join codes, running
 * lookups concurrently behind one semaphore and keeping the input order in the rows.
 */
package com.landevia.todo.studyroom

import com.landevia.todo.api.StudyRoomPublicItemDto
import com.landevia.todo.repository.StudyRoomRepository
import app.studyroom.JoinSearchResult
import app.studyroom.JoinSearchRow
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun enrich(
    repository: StudyRoomRepository,
    items: List<StudyRoomPublicItemDto>,
): JoinSearchResult = coroutineScope {
    // At most 8 lookups run at the same time.
    val gate = Semaphore(8)
    val enriched = items.mapNotNull { item ->
        val joinCode = item.joinCode?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
            ?: return@mapNotNull null
        async {
            gate.withPermit {
                // A lookup that throws or returns null drops only this row instead of cancelling
                // the other lookups.
                val lookup = runCatching { repository.lookup(joinCode) }.getOrNull() ?: return@withPermit null
                JoinSearchRow(
                    joinCode = joinCode,
                    lookup = lookup,
                    listItem = item,
                )
            }
        }
    }.awaitAll().filterNotNull()

    // The count includes dropped items, so 5 items with 2 dropped give 3 rows and a count of 5.
    JoinSearchResult(rows = enriched, publicItemCount = items.size)
}
