/*
 * Consume result: a success flag plus both card counts.
 */
package com.landevia.todo.api

data class UserCardConsumeResponse(
    val success: Boolean,
    val unlockAvailable: Int,
    val delayAvailable: Int,
)
