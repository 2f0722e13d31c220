package com.landevia.todo.api

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 版本检查 API 接口
 */
interface VersionApi {

    /**
     * 检查 APP 更新
     * GET version/check
     *
     * @param versionCode  当前安装版本号
     * @param versionName  当前版本名称
     */
    @GET("version/check")
    suspend fun check(
        @Query("versionCode") versionCode: Int,
        @Query("versionName") versionName: String
    ): ApiResponse<VersionCheckResponse>

    /**
     * 查询分享 APK 下载信息
     * GET version/share
     */
    @GET("version/share")
    suspend fun share(): ApiResponse<VersionShareResponse>
}
