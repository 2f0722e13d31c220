/*
 * An immutable snapshot of one app's identity, icon, list flags, and its usage time against its
 * limit time.
 */
package app.ui.model

import android.graphics.drawable.Drawable

data class AppInfo(
    val packageName: String,
    val appName: String,
    val icon: Drawable,
    val isBlacklisted: Boolean,
    val isWhitelisted: Boolean,
    val usageTime: Long,
    val limitTime: Long,
    val isLimited: Boolean
)
