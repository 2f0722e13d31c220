package com.landevia.todo.api

import h4.b_2

/**
 * The b_2 annotations give the JSON key for each field.
 */
data class JadeProductDto(
    @b_2("productId")
    val productId: String,
    @b_2("name")
    val name: String,
    @b_2("price")
    val price: Int,
    @b_2("description")
    val description: String?
)
