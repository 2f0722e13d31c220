/*
 * Builds one lazily created Retrofit and OkHttp stack whose interceptor attaches a bearer token,
 * retries once after a refreshed 401, and reports server-signalled forced logouts. The token
 * source, refresher and revocation emitter are injected through setters; until they are set,
 * requests go out without a token and no refresh happens. The interceptor runs these suspend
 * callbacks with runBlocking on the OkHttp thread. Tokens are cached for 30 seconds, and the cache
 * is cleared before a refresh and on forced logout.
 */
package com.landevia.todo.api

import android.util.Log

import com.landevia.todo.auth.AuthManager
import com.landevia.todo.auth.SessionRevokeReason

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

object RetrofitClient {

    /**
     * Each callback stays null until its setter runs; a null provider yields a null token, so no
     * Authorization header is sent.
     */
    private var tokenProvider: (suspend () -> String?)? = null
    private var unauthorizedRefresher: (suspend () -> Boolean)? = null
    private var sessionRevokedEmitter: ((SessionRevokeReason) -> Unit)? = null

    fun setTokenProvider(provider: suspend () -> String?) { tokenProvider = provider }
    fun setUnauthorizedRefresher(refresher: suspend () -> Boolean) { unauthorizedRefresher = refresher }
    fun setSessionRevokedEmitter(emitter: (SessionRevokeReason) -> Unit) { sessionRevokedEmitter = emitter }

    /**
     * A null token is never served from the cache because the cache check requires a non-null
     * value, so the provider is asked again on every call.
     */
    private var cachedToken: String? = null
    private var tokenFetchTime: Long = 0
    private const val TOKEN_CACHE_DURATION = 30_000L // 30 秒缓存

    /**
     * Clearing the cache makes the next getTokenSync call the provider, so a token changed by a
     * refresh or logout is picked up at once.
     */
    fun clearTokenCache() {
        cachedToken = null
        tokenFetchTime = 0
    }

    // 为请求附加 Bearer token；收到 401 时刷新 token 并重试一次（用 HEADER_401_RETRY 标记避免重复重试）
    private val authInterceptor = Interceptor { chain ->
        val originalRequest = chain.request()
        // A request that already carries the marker is treated as retried and gets no second
        // refresh; the marker is stripped before sending.
        val isRetry = originalRequest.header(HEADER_401_RETRY) == "1"
        var request = originalRequest.newBuilder().removeHeader(HEADER_401_RETRY).build()
        // Login, register, refresh, SMS and password endpoints are sent without a token, and a 401
        // from them never triggers a refresh.
        val skipAuth = shouldSkipAuthHeader(request.url)
        val token = if (skipAuth) null else getTokenSync()
        if (token != null) {
            request = request.newBuilder().header("Authorization", "Bearer $token").build()
        }
        var response = chain.proceed(request)
        // When the body holds a force-logout code, the response is returned at once with no
        // refresh attempt.
        emitForceLogoutIfNeeded(response)?.let { return@Interceptor it }

        val refresher = unauthorizedRefresher
        // Refresh only when a token was actually sent, this is not already a retry, the path is
        // not an auth endpoint, and a refresher exists.
        if (response.code == 401 && token != null && !isRetry && !skipAuth && refresher != null) {
            clearTokenCache()
            val refreshed =
                try {
                    // This blocks the OkHttp worker thread until the refresher finishes; any
                    // exception counts as a failed refresh.
                    runBlocking {
                        withContext(Dispatchers.IO) {
                            refresher()
                        }
                    }
                } catch (e: Exception) {
                    false
                }
            if (refreshed) {
                // The cache was cleared above, so this asks the provider for the token the
                // refresher just stored.
                val newToken = getTokenSync()
                if (newToken != null) {
                    val retryRequest =
                        originalRequest
                            .newBuilder()
                            .removeHeader(HEADER_401_RETRY)
                            .header(HEADER_401_RETRY, "1")
                            .header("Authorization", "Bearer $newToken")
                            .build()
                    // The first response is discarded; it must be closed before proceeding again on
                    // the same chain. If refresh fails or yields no token, that 401 is returned
                    // unread.
                    response.close()
                    response = chain.proceed(retryRequest)
                }
            }
        }
        // The retried response is checked again so a forced logout is still emitted; the result is
        // unused because this response is returned either way.
        emitForceLogoutIfNeeded(response)
        response
    }

    private fun getTokenSync(): String? {
        val now = System.currentTimeMillis()

        val cached = cachedToken
        // Example: with a fetch at 1000 ms, a call at 25000 ms gives an age of 24000, under 30000,
        // so the cache is used; at 31000 ms the age is 30000, not under the limit, so the provider
        // is called.
        if (cached != null && (now - tokenFetchTime) < TOKEN_CACHE_DURATION) {
            return cached
        }

        return try {
            val token =
                runBlocking {
                    withContext(Dispatchers.IO) {
                        tokenProvider?.invoke()
                    }
                }
            // The fetch time is taken before the provider runs, so a slow fetch shortens the cache
            // window.
            cachedToken = token
            tokenFetchTime = now
            token
        } catch (e: Exception) {
                    Log.e("RetrofitClient", "getTokenSync: 获取 token 失败", e)
            null
        }
    }

    private const val HEADER_401_RETRY = "X-LandeVia-401-Retry"

    private fun shouldSkipAuthHeader(url: HttpUrl): Boolean {
        val path = url.encodedPath
        // Plain substring tests on the encoded path, so any path that contains these fragments is
        // also skipped.
        return path.contains("auth/refresh") ||
            path.contains("auth/login") ||
            path.contains("auth/register") ||
            path.contains("auth/sms") ||
            path.contains("auth/password")
    }

    /**
     * Returns the response only when the body code maps to a revoke reason; null tells the caller
     * to carry on.
     */
    private fun emitForceLogoutIfNeeded(response: Response): Response? {
        val code = parseApiResponseCode(response) ?: return null
        if (!ApiException.isForceLogoutCode(code)) return null
        val reason =
            AuthManager.revokeReasonFromCode(code) ?: return null
        clearTokenCache()
        sessionRevokedEmitter?.invoke(reason)
        return response
    }

    private fun buildOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder().apply {
            dns(Ipv4PreferDns)

            connectTimeout(20, TimeUnit.SECONDS)
            readTimeout(45, TimeUnit.SECONDS)
            writeTimeout(45, TimeUnit.SECONDS)

            addInterceptor(authInterceptor)

            addInterceptor(
                HttpLoggingInterceptor().apply {
                    // Even in debug, only headers are logged, never bodies, and the Authorization
                    // value is redacted.
                    level = if (ApiConfig.DEBUG) HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE
                    redactHeader("Authorization")
                },
            )
        }.build()
    }

    private fun parseApiResponseCode(response: Response): Int? {
        // Only 200 and 401 responses are inspected.
        if (response.code != 200 && response.code != 401) return null
        return try {
            // peekBody copies at most 4096 bytes without consuming the body; a longer body is cut
            // off, JSON parsing then fails, and the result is null.
            val body = response.peekBody(4 * 1024L).string()
            // Int.MIN_VALUE marks a missing or non-numeric code, which is reported as null.
            val code = JSONObject(body).optInt("code", Int.MIN_VALUE)
            if (code == Int.MIN_VALUE) null else code
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Built on first use of retrofit, after which every API shares this client and its
     * interceptor.
     */
    private val okHttpClient: OkHttpClient by lazy {
        buildOkHttpClient()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit
            .Builder()
            .baseUrl(ApiConfig.BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Each access calls create, so every read returns a new proxy backed by the shared Retrofit
     * instance.
     */
    val memberApi: MemberApi get() = retrofit.create(MemberApi::class.java)
    val jadeApi: JadeApi get() = retrofit.create(JadeApi::class.java)
    val pointsApi: PointsApi get() = retrofit.create(PointsApi::class.java)
    val challengeApi: ChallengeApi get() = retrofit.create(ChallengeApi::class.java)
    val lotteryApi: LotteryApi get() = retrofit.create(LotteryApi::class.java)
    val versionApi: VersionApi get() = retrofit.create(VersionApi::class.java)
    val musicApi: MusicApi get() = retrofit.create(MusicApi::class.java)
    val authApi: AuthApi get() = retrofit.create(AuthApi::class.java)
    val userApi: UserApi get() = retrofit.create(UserApi::class.java)
    val syncApi: SyncApi get() = retrofit.create(SyncApi::class.java)
    val userCardApi: UserCardApi get() = retrofit.create(UserCardApi::class.java)
    val studyRoomApi: StudyRoomApi get() = retrofit.create(StudyRoomApi::class.java)
}
