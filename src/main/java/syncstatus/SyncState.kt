/*
 * Two states: idle, or a sync in progress.
 */
package syncstatus

enum class SyncState { IDLE, SYNCING }
