/*
 * One points history entry; every field may be null, so check each before use.
 */
package com.landevia.todo.api

data class PointEventDto(
    val id: Long?,
    val eventType: String?,
    val points: Int?,
    val sourceId: Long?,
    val createdAt: Long?
)
