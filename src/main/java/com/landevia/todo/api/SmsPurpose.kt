/*
 * Names two SMS purposes, each with a Gson SerializedName value.
 */
package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

enum class SmsPurpose {
    @SerializedName("REGISTER")
    REGISTER,

    @SerializedName("PASSWORD_RESET")
    PASSWORD_RESET
}
