/*
 * Item of getEvents; all fields are nullable, so missing keys stay null.
 */
package com.landevia.todo.api

data class JadeEventDto(
    val id: Long?,
    val eventType: String?,
    val amount: Int?,
    val month: Int?,
    val remarks: String?,
    val createdAt: Long?
)
