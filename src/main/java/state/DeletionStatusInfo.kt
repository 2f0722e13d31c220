/*
 * Describes a pending deletion; status is a body property fixed to PENDING_DELETE, so the
 * generated equality ignores it, while the overridden hashCode and toString include it.
 */
package state

data class DeletionStatusInfo(
    val deletionScheduledAt: String?,
    val formattedDeadline: String
) {
    val status: String = "PENDING_DELETE"

    override fun hashCode(): Int =
        (status.hashCode() * 31 + (deletionScheduledAt?.hashCode() ?: 0)) * 31 + formattedDeadline.hashCode()

    override fun toString(): String =
        "DeletionStatusInfo(status=$status, deletionScheduledAt=$deletionScheduledAt, formattedDeadline=$formattedDeadline)"
}
