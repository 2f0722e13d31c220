/*
 * Status text, optional day counts and revocability, plus a formatted deadline.
 */
package state

data class DeletionStatus(
    val status: String,
    val daysRemaining: Long?,
    val daysSinceRequest: Long?,
    val canRevoke: Boolean?,
    val formattedDeadline: String
)
