/*
 * Counts of unlock and delay cards, with non-null Int fields.
 */
package com.landevia.todo.api

data class UserCardBalanceResponse(
    val unlockAvailable: Int,
    val delayAvailable: Int,
)
