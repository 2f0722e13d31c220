package com.landevia.todo.api

/** 封装 API 结果，便于 UI 层区分成功与错误 */
sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    /**
     * Error is typed Nothing so it fits any ApiResult<T>.
     */
    data class Error(val code: Int, val message: String) : ApiResult<Nothing>()
}
