package com.landevia.todo.util

import android.content.Context
import com.landevia.todo.R
import com.landevia.todo.api.RetrofitClient

/**
 * 分享与各类弹窗展示的下载地址：优先后台分享接口配置的下载地址，失败则用官网兜底。
 * 须在协程中调用；内部已捕获异常，不向外抛网络异常。
 */
object AppDownloadUrl {

    suspend fun resolveForShare(context: Context): String {
        val website = context.getString(R.string.about_official_website_url)
        // 官网地址未带协议时补上 https://
        val fallback = if (website.startsWith("http://") || website.startsWith("https://")) {
            website
        } else {
            "https://$website"
        }
        return try {
            val response = RetrofitClient.versionApi.share()
            // A failed response or a blank downloadUrl becomes null here, so the elvis below picks
            // the fallback.
            val url = if (response.isSuccess) {
                response.data?.downloadUrl?.takeIf { it.isNotBlank() }
            } else {
                null
            }
            url ?: fallback
        } catch (_: Throwable) {
            fallback
        }
    }
}
