package app.lockdown

/** Permissions a schedule lock needs; a null brand permission could not be read. */
data class PermissionStatus(
    val hasOverlay: Boolean,
    val hasUsageStats: Boolean,
    val hasMiuiBackgroundStart: Boolean?,
    val hasVivoBgStart: Boolean?,
    val hasBatUnrestricted: Boolean
)
