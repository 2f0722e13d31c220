/*
 * Classifies package names against a fixed block list; isAllowed is the negation of
 * isSystemBlocked, and neither check consults DEFAULT_PACKAGES.
 */
package app.lockdown

/** System packages the lock always lets through (calls) or always keeps out (settings, installers). */
object AppFilter {
    val DEFAULT_PACKAGES = listOf(
        "com.android.dialer", "com.google.android.dialer", "com.android.phone",
        "com.android.incallui", "com.android.server.telecom", "com.android.emergency"
    )
    private val SYSTEM_BLOCKED = listOf(
        "com.android.settings", "com.android.packageinstaller", "com.google.android.packageinstaller"
    )

    /**
     * Matches the package itself or any dotted sub-package, so com.android.settings.intelligence
     * is blocked but com.android.settingsx is not.
     */
    fun isSystemBlocked(packageName: String): Boolean =
        SYSTEM_BLOCKED.any { packageName == it || packageName.startsWith("$it.") }

    fun isAllowed(packageName: String): Boolean = !isSystemBlocked(packageName)
}
