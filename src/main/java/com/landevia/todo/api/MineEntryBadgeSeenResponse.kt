/*
 * Holds the stored lottery and share seen fingerprints; either can be null.
 */
package com.landevia.todo.api

data class MineEntryBadgeSeenResponse(
    val lotterySeenFingerprint: String? = null,
    val shareSeenFingerprint: String? = null
)
