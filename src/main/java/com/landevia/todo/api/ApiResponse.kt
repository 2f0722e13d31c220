package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

/** 服务端统一响应包装：{ code, message, data } */
data class ApiResponse<T>(
    @field:SerializedName("code") val code: Int,
    @field:SerializedName("message") val message: String?,
    @field:SerializedName("data") val data: T?
) {
    /**
     * Success is decided by code alone; a null data still counts as success here.
     */
    val isSuccess: Boolean get() = code == 0

    /**
     * 仅在服务端返回成功（code == 0）时返回 data，否则抛出带 code 的 ApiException。
     */
    fun getDataOrThrow(): T {
        if (!isSuccess) throw ApiException(code, message ?: "请求失败")
        // A success response with null data still throws, carrying code 0.
        return data ?: throw ApiException(code, "数据为空")
    }

    /**
     * 仅校验 code，不要求 data。
     * 成功码为 0。
     */
    fun ensureSuccess() {
        // Use for endpoints typed ApiResponse<Unit>, where data is expected to be absent.
        if (!isSuccess) throw ApiException(code, message ?: "请求失败")
    }
}
