/*
 * Sends the version code and name to the version API's check call and returns its wrapped response
 * as is.
 */
package com.landevia.todo.utils

import com.landevia.todo.api.ApiResponse
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.api.VersionCheckResponse

internal suspend fun fetchVersionCheck(versionCode: Int, versionName: String): ApiResponse<VersionCheckResponse> {
    return RetrofitClient.versionApi.check(versionCode, versionName)
}
