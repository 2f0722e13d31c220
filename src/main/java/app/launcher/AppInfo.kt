package app.launcher

import android.graphics.drawable.Drawable

/** An app in the lock screen's drawer: today's usage and whether the entertainment limit locks it. */
data class AppInfo(
    val packageName: String,
    val label: String,
    val icon: Drawable?,
    val usedToday: Boolean = false,
    val usageMs: Long = 0L,
    val locked: Boolean = false
)
