/*
 * The key is set to true with apply, which updates memory at once and writes to disk
 * asynchronously. Repeated dismissals just rewrite the same value.
 */
package app.lockdown

import android.content.DialogInterface
import android.content.SharedPreferences

/**
 * 当对话框 dismiss 时写入 SharedPreferences 一个布尔键。
 */
class PrefDismissListener constructor(val prefs: SharedPreferences, val key: String) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        prefs.edit().putBoolean(key, true).apply()
    }
}
