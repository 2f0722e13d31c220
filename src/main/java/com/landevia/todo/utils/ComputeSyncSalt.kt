/*
 * Turns the salt ClientIdInstallSalt.getOrCreate returns for the given context into a string.
 */
package com.landevia.todo.utils

import android.content.Context

/**
 * 获取或生成本安装的同步盐。
 */
internal suspend fun computeSyncSalt(app: Context): String {
    return ClientIdInstallSalt.getOrCreate(app).toString()
}
