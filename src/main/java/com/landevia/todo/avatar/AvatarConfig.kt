/*
 * Keeps the chosen avatar preset and background together in private shared preferences; each is
 * read back separately, with preset 1 and background 0 before anything is saved.
 */
package com.landevia.todo.avatar

import android.content.Context

/** 头像选择结果：本机保存所选形象与背景，再通知当前页面（如上传到服务器）。 */
object AvatarConfig {
    var onPresetChanged: (() -> Unit)? = null

    private fun prefs(context: Context) = context.getSharedPreferences("avatar_config", Context.MODE_PRIVATE)

    fun savePreset(context: Context, presetId: Int, bgId: Int) {
        prefs(context).edit().putInt("preset_id", presetId).putInt("bg_id", bgId).apply()
    }

    fun presetId(context: Context) = prefs(context).getInt("preset_id", 1)

    fun bgId(context: Context) = prefs(context).getInt("bg_id", 0)
}
