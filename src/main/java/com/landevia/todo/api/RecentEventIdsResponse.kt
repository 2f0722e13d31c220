/*
 * Recent event ids as strings, defaulting to empty when none are given.
 */
package com.landevia.todo.api

data class RecentEventIdsResponse(
    val eventIds: List<String> = emptyList()
)
