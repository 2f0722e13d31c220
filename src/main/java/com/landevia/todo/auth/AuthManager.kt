/*
 * Keeps the signed-in session (tokens, access expiry and a cached user profile) in a preferences
 * DataStore and exposes it through flows and suspend getters. Token access is serialized by one
 * Mutex. getValidAccessToken returns the stored token or refreshes it near expiry, and
 * refreshAccessTokenAfterUnauthorized forces a refresh; both persist results through saveAuth.
 * Forced-logout codes and kicked-off responses go through notifySessionRevoked, which wipes the
 * store with clearAuth and then emits a reason on revokeEventsFlow. A separate SharedPreferences
 * entry records which user id owns local data, so saveAuth can run AccountLocalDataGuard before a
 * different user is bound.
 */
package com.landevia.todo.auth

import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import prefs.authDataStore
import com.landevia.todo.api.ApiException
import com.landevia.todo.api.AuthResponse
import com.landevia.todo.api.RefreshTokenRequest
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.api.UserInfo
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Top-level, so it is shared by every AuthManager in the process; deviceId fills it once and
 * reuses it, and clearAuth does not reset it.
 */
internal var cachedDeviceId: String? = null

/**
 * 认证管理器
 * 使用 DataStore 管理登录状态和 Token
 */
class AuthManager(private val context: Context) {



    companion object {
        @Volatile
        private var INSTANCE: AuthManager? = null

        /**
         * Double-checked locking on the volatile INSTANCE; only the first caller's context is
         * used, and it is narrowed to the application context so the singleton does not hold an
         * Activity.
         */
        fun getInstance(context: Context): AuthManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: AuthManager(context.applicationContext).also { INSTANCE = it }
            }
        }

        /**
         * Any code outside the three listed returns null, which handleForceLogoutCode treats as
         * "not a forced logout".
         */
        @JvmStatic
        fun revokeReasonFromCode(code: Int): SessionRevokeReason? = when (code) {
            2004 -> SessionRevokeReason.KICKED
            4011 -> SessionRevokeReason.ACCOUNT_DELETED
            4014 -> SessionRevokeReason.ACCOUNT_LOCKED
            else -> null
        }
    }

    /**
     * Every key in Keys lives in this single store, so one edit block updates tokens and profile
     * together.
     */
    private val dataStore = context.authDataStore

    /** 串行化 Token 的读取与刷新 */
    private val mutex = Mutex()

    /**
     * 仅写入 Token 供 [RetrofitClient] 使用，再请求当前用户信息。
     */
    suspend fun fetchUserInfoAfterSavingTokensOnly(response: AuthResponse): UserInfo? {
        // A blank access token writes nothing and yields null, so saveAuth then continues with no
        // user to bind.
        if (response.accessToken.isBlank()) return null
        dataStore.edit { prefs -> prefs.writeTokens(response) }
        // Cleared after the write so the getCurrentUser call below is sent with the token just
        // stored.
        RetrofitClient.clearTokenCache()
        return try {
            val inf = RetrofitClient.userApi.getCurrentUser()
            if (inf.isSuccess) inf.data else null
        } catch (_: Exception) {
            null
        }
    }

    /** Key 定义 */
    private object Keys {
        /**
         * These strings are the on-disk preference names; renaming one orphans values already
         * stored on devices. Int profile fields are stored as longs and narrowed back with toInt
         * in userFlow.
         */
        val ACCESS_TOKEN = stringPreferencesKey("access_token")
        val REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        val ACCESS_EXPIRES_AT = longPreferencesKey("access_expires_at")
        val USER_ID = longPreferencesKey("user_id")
        val INVITE_CODE = stringPreferencesKey("invite_code")
        val PHONE = stringPreferencesKey("phone")
        val NICKNAME = stringPreferencesKey("nickname")
        val AVATAR_URL = stringPreferencesKey("avatar_url")
        val AVATAR_PRESET_ID = longPreferencesKey("avatar_preset_id")
        val AVATAR_BG_ID = longPreferencesKey("avatar_bg_id")
        val AVATAR_CHOSEN = booleanPreferencesKey("avatar_chosen")
        val TOTAL_POINTS = longPreferencesKey("total_points")
        val MEMBER_EXPIRE_AT = longPreferencesKey("member_expire_at")
        val INVITER_ID = longPreferencesKey("inviter_id")
    }

    /** 其他设备登录等会话失效事件（由 Token 刷新失败等触发） */
    private val _revokeEvents = MutableSharedFlow<SessionRevokeReason>(replay = 0, extraBufferCapacity = 0)

    /** 会话失效事件，供 UI 订阅 */
    val revokeEventsFlow: SharedFlow<SessionRevokeReason> = _revokeEvents

    /**
     * 根据错误码处理会话失效，并广播给 UI。
     * @return 是否已处理（调用方可停止向用户展示普通错误）
     */
    suspend fun handleForceLogoutCode(code: Int): Boolean {
        // Example: 4014 maps to ACCOUNT_LOCKED, the session is cleared and true is returned; 500
        // maps to null and returns false with no side effects.
        val reason = revokeReasonFromCode(code) ?: return false
        notifySessionRevoked(reason)
        return true
    }

    suspend fun notifySessionRevoked(reason: SessionRevokeReason) {
        Log.w("AuthManager", "会话已失效: $reason")
        // The store is wiped before the event is emitted, so subscribers reacting to it find no
        // stored token. With no replay and no extra buffer, an event emitted while nobody is
        // subscribed is dropped.
        clearAuth()
        _revokeEvents.emit(reason)
    }

    /** 是否已登录（仅 access token） */
    val authState: StateFlow<Boolean> = dataStore.data
        .map { it[Keys.ACCESS_TOKEN] != null }
        .stateIn(CoroutineScope(SupervisorJob() + Dispatchers.Default), SharingStarted.Eagerly, false)

    /** 本地缓存的当前用户（未登录为 null） */
    val userFlow: StateFlow<UserInfo?> = dataStore.data
        .map { p ->
            val id = p[Keys.USER_ID]
            // Null unless both a token and a user id are stored. Membership is computed when the
            // DataStore emits, not as the clock passes, and a missing expiry counts as 0, which
            // gives false.
            if (p[Keys.ACCESS_TOKEN] == null || id == null) null else UserInfo(
                id, p[Keys.PHONE], p[Keys.NICKNAME], p[Keys.AVATAR_URL], p[Keys.AVATAR_PRESET_ID]?.toInt(),
                p[Keys.AVATAR_BG_ID]?.toInt(), p[Keys.AVATAR_CHOSEN], p[Keys.TOTAL_POINTS]?.toInt(), p[Keys.INVITE_CODE],
                p[Keys.MEMBER_EXPIRE_AT], (p[Keys.MEMBER_EXPIRE_AT] ?: 0) > System.currentTimeMillis(), p[Keys.INVITER_ID]
            )
        }
        .stateIn(CoroutineScope(SupervisorJob() + Dispatchers.Default), SharingStarted.Eagerly, null)

    /**
     * An unsuccessful or empty response is thrown as ApiException and captured by runCatching as a
     * failure; on success the profile is also persisted, which updates userFlow.
     */
    suspend fun getUserProfile(): Result<UserInfo> = runCatching {
        val r = RetrofitClient.userApi.getCurrentUser()
        if (!r.isSuccess || r.data == null) throw ApiException(r.code, r.message ?: "")
        r.data.also { updateFromUserInfo(it) }
    }

    /**
     * A failed profile fetch stays a failure; a null isMemberActive maps to false.
     */
    suspend fun getVipStatus(): Result<Boolean> = getUserProfile().map { it.isMemberActive == true }

    /**
     * The balance is only returned, not stored; callers persist it with updatePoints.
     */
    suspend fun getPoints(): Result<Int> = runCatching {
        val r = RetrofitClient.pointsApi.getBalance()
        if (!r.isSuccess || r.data == null) throw ApiException(r.code, r.message ?: "")
        r.data.totalPoints
    }

    /**
     * 是否已登录：以持久化 access token 为准。
     */
    suspend fun isLoggedIn(): Boolean {
        return dataStore.data.map { it[Keys.ACCESS_TOKEN] }.first() != null
    }

    /**
     * 是否会员有效：仅读 [Keys.MEMBER_EXPIRE_AT] 与当前时间比较，**不依赖**网络成功。
     */
    suspend fun isMemberActiveFromCache(): Boolean {
        // No stored expiry means not a member.
        val expire = dataStore.data.map { it[Keys.MEMBER_EXPIRE_AT] }.first() ?: return false
        return expire > System.currentTimeMillis()
    }

    /** 获取缓存的 access token（本地未过期判断；过期/临期走刷新，普通刷新失败时保留本地会话） */
    suspend fun getValidAccessToken(): String? {
        // Held for the whole refresh so it cannot run alongside
        // refreshAccessTokenAfterUnauthorized with the same refresh token. saveAuth and
        // notifySessionRevoked do not take this lock, so calling them inside does not deadlock.
        mutex.withLock {
            val token = dataStore.data.map { it[Keys.ACCESS_TOKEN] }.first() ?: return null
            // A missing expiry defaults to 0, which always takes the refresh path. Example:
            // expiresAt = now + 120_000 returns the stored token, while now + 30_000 falls inside
            // the one-minute margin and refreshes.
            val expiresAt = dataStore.data.map { it[Keys.ACCESS_EXPIRES_AT] }.first() ?: 0L

            // 距 expiresAt 超过 1 分钟时直接用本地 token，不请求 refresh
            if (System.currentTimeMillis() < expiresAt - 60_000) return token

            // 即将过期：尝试刷新；除强制登出错误码外，失败时返回旧 access
            val refreshToken = dataStore.data.map { it[Keys.REFRESH_TOKEN] }.first() ?: return token
            // With no refresh token the stored access token is returned as is.
            try {
                val deviceIdValue = deviceId(context)
                val response = RetrofitClient.authApi.refreshToken(
                    RefreshTokenRequest(refreshToken, deviceIdValue)
                )
                return if (response.isSuccess && response.data != null) {
                    // A kicked-off response clears the session first, then throws code 2004 so the
                    // caller's request does not proceed.
                    if (response.data.kickedOff) {
                        notifySessionRevoked(SessionRevokeReason.KICKED)
                        throw ApiException(2004, "已在其他设备登录")
                    }
                    // Persists the new tokens and a new expiry computed from the response, then
                    // returns the new access token.
                    saveAuth(response.data)
                    response.data.accessToken
                } else {
                    val code = response.code
                    // Forced-logout codes clear the session and throw; any other failure code,
                    // e.g. 500, returns the old token.
                    if (handleForceLogoutCode(code)) {
                        throw ApiException(code, response.message ?: "会话已失效")
                    }
                    token
                }
            } catch (e: ApiException) {
                Log.e("AuthManager", "getValidAccessToken: 刷新失败(ApiException)", e)
                // Forced-logout codes are rethrown after the session is revoked; other
                // ApiException codes fall back to the old token.
                if (ApiException.isForceLogoutCode(e.code)) {
                    handleForceLogoutCode(e.code)
                    throw e
                }
                return token
            } catch (e: Exception) {
                Log.e("AuthManager", "getValidAccessToken: 刷新失败(Exception)，保留本地会话", e)
                return token
            }
        }
    }

    /**
     * 列表/详情等请求返回 401 时调用（例如 accessExpiresAt 仍显示未过期，但服务端已判定 token 无效）。
     * 会短暂占用 [mutex]，与 [getValidAccessToken] 串行刷新，避免并发写 DataStore。
     * @return true 表示已拿到新 access 并已写入，可重试请求；false 表示刷新失败。
     */
    suspend fun refreshAccessTokenAfterUnauthorized(): Boolean {
        // Uses the same lock as getValidAccessToken, so the two refresh paths never write tokens
        // at the same time.
        mutex.withLock {
            // No refresh token means false and the session is left untouched.
            val refreshToken = dataStore.data.map { it[Keys.REFRESH_TOKEN] }.first() ?: return false
            return try {
                val deviceIdValue = deviceId(context)
                val response = RetrofitClient.authApi.refreshToken(
                    RefreshTokenRequest(refreshToken, deviceIdValue)
                )
                if (response.isSuccess && response.data != null) {
                    // Unlike getValidAccessToken, a kicked-off response revokes the session and
                    // returns false instead of throwing.
                    if (response.data.kickedOff) {
                        notifySessionRevoked(SessionRevokeReason.KICKED)
                        return false
                    }
                    saveAuth(response.data)
                    // Drops RetrofitClient's cached token so a retried request reads the one just
                    // saved.
                    RetrofitClient.clearTokenCache()
                    true
                } else {
                    // Only forced-logout codes revoke the session; other failure codes keep it and
                    // return false.
                    if (ApiException.isForceLogoutCode(response.code)) {
                        handleForceLogoutCode(response.code)
                    }
                    false
                }
            } catch (e: ApiException) {
                Log.e("AuthManager", "refreshAccessTokenAfterUnauthorized: ApiException", e)
                if (ApiException.isForceLogoutCode(e.code)) {
                    handleForceLogoutCode(e.code)
                }
                false
            } catch (e: Exception) {
                Log.e("AuthManager", "refreshAccessTokenAfterUnauthorized: 失败，保留会话", e)
                false
            }
        }
    }

    /** 获取当前用户ID（本地缓存） */
    suspend fun getCachedUserId(): Long? {
        return dataStore.data.map { it[Keys.USER_ID] }.first()
    }

    /**
     * 清除授权。
     */
    suspend fun clearAuth() {
        // 记录本地数据归属的 user_id
        val uid = getCachedUserId()
        // The owner id is recorded before the wipe, so the next saveAuth can tell whether a
        // different account is signing in. Null or non-positive ids are not recorded.
        if (uid != null && uid > 0) {
            context.applicationContext.getSharedPreferences("landevia_account_local", Context.MODE_PRIVATE)
                .edit().putLong("local_data_user_id", uid).apply()
        }
        // Removes every key declared in Keys; a key added there must be added here as well, or it
        // survives logout.
        dataStore.edit { prefs ->
            prefs.remove(Keys.ACCESS_TOKEN)
            prefs.remove(Keys.REFRESH_TOKEN)
            prefs.remove(Keys.ACCESS_EXPIRES_AT)
            prefs.remove(Keys.USER_ID)
            prefs.remove(Keys.INVITE_CODE)
            prefs.remove(Keys.PHONE)
            prefs.remove(Keys.NICKNAME)
            prefs.remove(Keys.AVATAR_URL)
            prefs.remove(Keys.AVATAR_PRESET_ID)
            prefs.remove(Keys.AVATAR_BG_ID)
            prefs.remove(Keys.AVATAR_CHOSEN)
            prefs.remove(Keys.TOTAL_POINTS)
            prefs.remove(Keys.MEMBER_EXPIRE_AT)
            prefs.remove(Keys.INVITER_ID)
        }
        RetrofitClient.clearTokenCache()
    }

    /**
     * 保存认证信息
     */
    suspend fun saveAuth(response: AuthResponse) {
        // Read before anything is written; 0 stands for "no cached user".
        val previousCachedUserId = getCachedUserId() ?: 0L
        // 切换用户前、写入 DataStore 前，先清空上一用户本机业务数据
        var userForWrite = response.user
        if (userForWrite == null) {
            // auth 里未带 user 时，用新 Access Token 补拉当前用户信息
            userForWrite = fetchUserInfoAfterSavingTokensOnly(response)
        }
        // Decides whether local business data belongs to someone else. Example: owner 5 and new
        // user 7 runs the guard; owner 0 with cached user 5 and new user 7 also runs it; owner 7
        // and new user 7 does not.
        if (userForWrite != null && userForWrite.id > 0) {
            val newUserId = userForWrite.id
            val prefs = context.applicationContext.getSharedPreferences("landevia_account_local", Context.MODE_PRIVATE)
            val dataOwner = prefs.getLong("local_data_user_id", 0L)
            if (dataOwner != 0L && dataOwner != newUserId) {
                AccountLocalDataGuard.runBeforeBindingNewUser(context)
            } else if (dataOwner == 0L && previousCachedUserId != 0L && previousCachedUserId != newUserId) {
                AccountLocalDataGuard.runBeforeBindingNewUser(context)
            }
        }
        // Profile fields that are null in userForWrite are skipped by writeUserInfo, so stored
        // values from before survive.
        dataStore.edit { prefs ->
            prefs.writeAuth(response, userForWrite)
        }
        // The new user becomes the data owner only after the DataStore write has finished.
        if (userForWrite != null && userForWrite.id > 0) {
            val p = context.applicationContext.getSharedPreferences("landevia_account_local", Context.MODE_PRIVATE)
            p.edit().putLong("local_data_user_id", userForWrite.id).apply()
        }
    }

    /** 若仍持有 token 但本机从未记录过数据归属 user_id，则从 DataStore 补写 owner */
    suspend fun syncLocalDataOwnerFromSessionIfNeeded() {
        // Only backfills the owner: it returns early when logged out, when an owner is already
        // set, or when there is no valid cached id.
        if (!isLoggedIn()) return
        val p = context.applicationContext.getSharedPreferences("landevia_account_local", Context.MODE_PRIVATE)
        if (p.getLong("local_data_user_id", 0L) != 0L) return
        val uid = getCachedUserId() ?: return
        if (uid <= 0) return
        p.edit().putLong("local_data_user_id", uid).apply()
    }

    /** 根据返回的用户信息更新存储 */
    suspend fun updateFromUserInfo(info: UserInfo) {
        // Logs the id and avatar URL on every profile update.
        android.util.Log.d("AuthManager", "updateFromUserInfo: id=${info.id} avatarUrl=${info.avatarUrl}")
        dataStore.edit { prefs ->
            prefs.writeUserInfo(info)
        }
    }

    /** 更新积分 */
    suspend fun updatePoints(points: Int) {
        // Only TOTAL_POINTS changes; the other profile fields are untouched.
        dataStore.edit { prefs ->
            prefs.writePoints(points)
        }
    }

    /**
     * accessTokenExpiresIn is in seconds; the stored expiry is epoch milliseconds.
     */
    private fun MutablePreferences.writeTokens(response: AuthResponse) {
        this[Keys.ACCESS_TOKEN] = response.accessToken
        this[Keys.REFRESH_TOKEN] = response.refreshToken
        // Example: accessTokenExpiresIn = 7200 stores now + 7_200_000 ms. getValidAccessToken
        // compares against this value.
        this[Keys.ACCESS_EXPIRES_AT] = System.currentTimeMillis() + response.accessTokenExpiresIn * 1000
    }

    private fun MutablePreferences.writeAuth(response: AuthResponse, user: UserInfo?) {
        // Tokens are always written; profile fields only when a user is supplied.
        writeTokens(response)
        user?.let { writeUserInfo(it) }
    }

    private fun MutablePreferences.writeUserInfo(info: UserInfo) {
        // The id is always overwritten, while every other field is written only when non-null, so
        // this cannot clear a stored value; only clearAuth removes them.
        this[Keys.USER_ID] = info.id
        info.inviteCode?.let { this[Keys.INVITE_CODE] = it }
        info.phone?.let { this[Keys.PHONE] = it }
        info.nickname?.let { this[Keys.NICKNAME] = it }
        info.avatarUrl?.let { this[Keys.AVATAR_URL] = it }
        info.avatarPresetId?.let { this[Keys.AVATAR_PRESET_ID] = it.toLong() }
        info.avatarBgId?.let { this[Keys.AVATAR_BG_ID] = it.toLong() }
        info.avatarChosen?.let { this[Keys.AVATAR_CHOSEN] = it }
        info.totalPoints?.let { this[Keys.TOTAL_POINTS] = it.toLong() }
        info.memberExpireAt?.let { this[Keys.MEMBER_EXPIRE_AT] = it.toLong() }
        info.inviterId?.let { this[Keys.INVITER_ID] = it.toLong() }
    }

    private fun MutablePreferences.writePoints(points: Int) {
        this[Keys.TOTAL_POINTS] = points.toLong()
    }

    /**
     * Lookup order is the in-memory cache, then ANDROID_ID, then a UUID kept in device_prefs, and
     * last a new UUID. The result is sent with every refresh request.
     */
    private fun deviceId(context: Context): String {
        cachedDeviceId?.let { return it }
        var id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // A null ANDROID_ID or the listed constant is not used; the persisted UUID is used
        // instead.
        if (id == null || id == "9774d56d682e549c") {
            val devicePrefs = context.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
            id = devicePrefs.getString("device_uuid", null)
            if (id == null) {
                id = UUID.randomUUID().toString()
                // Persisted so the same id is sent after a process restart.
                devicePrefs.edit().putString("device_uuid", id).apply()
            }
        }
        cachedDeviceId = id
        return id
    }
}
