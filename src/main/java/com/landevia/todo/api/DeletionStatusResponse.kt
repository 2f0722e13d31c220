/*
 * Nullable status fields: request and scheduled times as strings, day counts as Long, and a revoke
 * flag.
 */
package com.landevia.todo.api

data class DeletionStatusResponse(
    val status: String?,
    val deletionRequestedAt: String?,
    val deletionScheduledAt: String?,
    val daysRemaining: Long?,
    val daysSinceRequest: Long?,
    val canRevoke: Boolean?
)
