/*
 * Request body naming the membership plan to buy by its key.
 */
package com.landevia.todo.api

data class MemberPurchaseRequest(
    val planKey: String
)
