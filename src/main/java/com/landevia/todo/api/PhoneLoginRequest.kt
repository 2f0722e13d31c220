/*
 * Login body pairing the phone and password with a device id.
 */
package com.landevia.todo.api

data class PhoneLoginRequest(
    val phone: String,
    val password: String,
    val deviceId: String
)
