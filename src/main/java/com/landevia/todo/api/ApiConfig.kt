package com.landevia.todo.api

/** API 配置 */
object ApiConfig {
    /**
     * Trailing slash is needed so Retrofit resolves relative paths like auth/login/phone under v1.
     * The system property landevia.baseUrl points it elsewhere (e.g. the stand-in server in stubs/).
     */
    val BASE_URL: String get() = System.getProperty("landevia.baseUrl") ?: "https://service.example/api/v1/"
    val DEBUG = false
}
