/*
 * A user's id with optional preset and background ids for their avatar.
 */
package state

data class UserAvatarDisplay(
    val presetId: Int?,
    val bgId: Int?,
    val userId: Long
)
