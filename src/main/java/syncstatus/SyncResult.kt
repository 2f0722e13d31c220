package syncstatus

/** Row counts after a sync and whether it succeeded. */
data class SyncResult(val habits: Int, val focusRecords: Int, val tasks: Int, val success: Boolean)
