package com.landevia.todo.api

/** API 配置 */
object ApiConfig {
    /**
     * Trailing slash is needed so Retrofit resolves relative paths like auth/login/phone under v1.
     */
    val BASE_URL = "https://service.example/api/v1/"
    val DEBUG = false
}
