/*
 * Body of GET jade/balance, holding a balance and a month.
 */
package com.landevia.todo.api

data class JadeBalanceResponse(
    val balance: Int,
    val month: Int
)
