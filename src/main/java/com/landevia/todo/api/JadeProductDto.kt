package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName annotations give the JSON key for each field.
 */
data class JadeProductDto(
    @SerializedName("productId")
    val productId: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("price")
    val price: Int,
    @SerializedName("description")
    val description: String?
)
