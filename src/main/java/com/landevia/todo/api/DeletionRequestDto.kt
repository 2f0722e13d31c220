/*
 * Holds an optional reason, so an instance built with no arguments has a null reason.
 */
package com.landevia.todo.api

data class DeletionRequestDto(
    val reason: String? = null
)
