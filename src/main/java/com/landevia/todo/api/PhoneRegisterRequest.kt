/*
 * Phone signup body; nickname is optional, and the verificationCode JSON key is fixed.
 */
package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

data class PhoneRegisterRequest(
    val phone: String,
    @field:SerializedName("verificationCode") val verificationCode: String,
    val password: String,
    val nickname: String? = null
)
