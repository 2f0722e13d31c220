/*
 * Carries a card purchase's outcome: success flag, remaining balance, and points spent.
 */
package com.landevia.todo.api

data class CardPurchaseResponse(
    val success: Boolean,
    val newBalance: Int,
    val pointsSpent: Int
)
