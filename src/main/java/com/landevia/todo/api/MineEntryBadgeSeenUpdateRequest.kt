/*
 * Carries new lottery and share seen fingerprints; either may be omitted.
 */
package com.landevia.todo.api

data class MineEntryBadgeSeenUpdateRequest(
    val lotterySeenFingerprint: String? = null,
    val shareSeenFingerprint: String? = null
)
