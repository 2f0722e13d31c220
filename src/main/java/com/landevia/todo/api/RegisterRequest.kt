/*
 * Wraps a single non-null season id for a register request.
 */
package com.landevia.todo.api

data class RegisterRequest(val seasonId: Long)
