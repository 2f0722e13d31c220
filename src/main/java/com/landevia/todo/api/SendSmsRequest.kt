/*
 * Pairs a non-null phone string with an SmsPurpose value.
 */
package com.landevia.todo.api

data class SendSmsRequest(
    val phone: String,
    val purpose: SmsPurpose
)
