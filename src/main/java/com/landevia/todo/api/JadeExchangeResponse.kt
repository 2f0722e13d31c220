/*
 * Body returned by exchange(productId); ticketNo is its only nullable field.
 */
package com.landevia.todo.api

data class JadeExchangeResponse(
    val success: Boolean,
    val newBalance: Int,
    val jadeSpent: Int,
    val ticketNo: String? = null
)
