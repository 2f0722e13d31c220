/*
 * Opens ShareActivity from the lock screen only for a logged-in user. Otherwise it posts a
 * login-prompt dialog to the UI thread and returns without starting anything.
 */
package com.landevia.todo

import android.content.Intent

/**
 * 从锁屏页打开 ShareActivity。
 * 检查登录状态，未登录则显示提示。
 */
suspend fun LockActivity.openShareFromLock() {
    val authManager = com.landevia.todo.auth.AuthManager.getInstance(this)
    if (!authManager.isLoggedIn()) {
        runOnUiThread {
            android.app.AlertDialog.Builder(this)
                .setTitle("🔐 需要登录")
                .setMessage("分享时长券/卡需要先登录账号")
                .setPositiveButton("去登录") { _, _ ->
                }
                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                .setCancelable(true)
                .show()
        }
        return
    }
    // Started directly, with no extras or flags.
    val intent = Intent(this, com.landevia.todo.ShareActivity::class.java)
    startActivity(intent)
}
