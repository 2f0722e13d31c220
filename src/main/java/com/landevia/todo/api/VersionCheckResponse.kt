package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

/**
 * 版本检查响应
 *
 * 注意：@SerializedName 中的字段名必须与后端 JSON 字段完全一致
 */
data class VersionCheckResponse(
    /** 是否有新版本可用 */
    @SerializedName("hasUpdate") val hasUpdate: Boolean,
    /** 最新版本号 */
    @SerializedName("versionCode") val versionCode: Int? = null,
    /** 最新版本名称 */
    @SerializedName("versionName") val versionName: String? = null,
    /** APK 下载地址 */
    @SerializedName("downloadUrl") val downloadUrl: String? = null,
    /** 更新日志 */
    @SerializedName("changelog") val changelog: String? = null,
    /** 是否强制更新 */
    @SerializedName("isForceUpdate") val isForceUpdate: Boolean? = null
)
