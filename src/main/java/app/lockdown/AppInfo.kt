/*
 * Holds one app's package name, label, optional icon and its Base64 text, system-app flag and
 * category.
 */
package app.lockdown

import android.graphics.drawable.Drawable

data class AppInfo(
        val packageName: String,
        val appName: String,
        val icon: Drawable?,
        val iconBase64: String?,          // 图标的 Base64
        val isSystemApp: Boolean,
        val category: String
)
