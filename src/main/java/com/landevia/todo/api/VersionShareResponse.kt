package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

/**
 * 分享 APK 信息响应
 *
 * 字段说明：
 *   - hasShareInfo : 是否有分享信息
 *   - downloadUrl  : APK 下载地址
 *   - qrCodeUrl    : 二维码图片地址
 *   - versionName  : 版本名称
 */
data class VersionShareResponse(
    @SerializedName("hasShareInfo") val hasShareInfo: Boolean,
    @SerializedName("downloadUrl")  val downloadUrl: String? = null,
    @SerializedName("qrCodeUrl")    val qrCodeUrl: String?   = null,
    @SerializedName("versionName")  val versionName: String? = null
)
