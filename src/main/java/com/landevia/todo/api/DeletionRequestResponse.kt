/*
 * Holds nullable status, message and schedule fields, keeping both times as unparsed strings.
 */
package com.landevia.todo.api

data class DeletionRequestResponse(
    val status: String?,
    val deletionScheduledAt: String?,
    val message: String?,
    val revokeDeadline: String?
)
