/*
 * Pairs a client-side id with a server id, which may be null.
 */
package app.ui.model

data class PendingDeletionWithServerId(
    val clientId: Long,
    val serverId: Long?
)
