/*
 * Builds and shows an update prompt from a version check response, filling in defaults for a
 * missing version name or a blank changelog.
 */
package com.landevia.todo.utils

import android.app.AlertDialog
import android.content.Context
import com.landevia.todo.api.VersionCheckResponse
import app.lockdown.UpdateDialogClickListener
import app.ui.DialogClickListener

/**
 * 显示软件升级弹窗
 */
internal fun showUpdateDialog(context: Context, response: VersionCheckResponse): Unit {
    val versionName = response.versionName ?: "新版本"
    val changelog = response.changelog.takeUnless { it.isNullOrBlank() } ?: "修复已知问题，优化使用体验"
    // Without a download URL, no dialog is shown at all.
    val downloadUrl = response.downloadUrl ?: return
    // A null force flag is treated as an optional update.
    val isForceUpdate = response.isForceUpdate ?: false

    val builder = AlertDialog.Builder(context)
        .setTitle("发现新版本")
        .setMessage("版本 $versionName\n\n${changelog}")
        .setCancelable(!isForceUpdate)

    // A forced update cannot be cancelled and offers only the update button; otherwise a second
    // button lets the user put it off.
    if (isForceUpdate) {
        builder.setPositiveButton("去更新", UpdateDialogClickListener(0, context, downloadUrl))
        builder.setNegativeButton(null, null)
    } else {
        builder.setPositiveButton("立即更新", UpdateDialogClickListener(1, context, downloadUrl))
        builder.setNegativeButton("稍后再说", DialogClickListener(1))
    }
    builder.show()
}
