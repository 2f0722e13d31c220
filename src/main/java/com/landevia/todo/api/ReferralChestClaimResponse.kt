/*
 * Referral chest claim result carrying an id that defaults to null.
 */
package com.landevia.todo.api

data class ReferralChestClaimResponse(
    val id: Long? = null
)
