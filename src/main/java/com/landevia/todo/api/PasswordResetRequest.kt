/*
 * Password reset body; the annotation keeps the verificationCode JSON key fixed.
 */
package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

data class PasswordResetRequest(
    val phone: String,
    @field:SerializedName("verificationCode") val verificationCode: String,
    val newPassword: String
)
