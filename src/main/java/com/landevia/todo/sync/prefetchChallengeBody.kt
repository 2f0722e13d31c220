/*
 * Prefetches and caches challenge data through a new ChallengeRepository and swallows any
 * Exception, so the caller sees none.
 */
package com.landevia.todo.sync

internal suspend fun prefetchChallengeBody(context: android.content.Context) {
        try {
            com.landevia.todo.repository.ChallengeRepository(context).prefetchAndCache()
        } catch (e: Exception) {
            // 静默容错
        }
    }
