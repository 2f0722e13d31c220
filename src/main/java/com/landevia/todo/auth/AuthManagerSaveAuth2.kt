/*
 * Suspend block that stores a login result in preferences. create copies authManager, response and
 * userInfo into a fresh instance holding the MutablePreferences. invokeSuspend writes the tokens
 * and the expiry, then writes the profile fields only when userInfo is present. Most profile
 * fields are written when non-null and left alone when null; memberExpireAt and inviterId are
 * instead removed when null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.landevia.todo.auth

import androidx.datastore.preferences.core.MutablePreferences
import com.landevia.todo.api.AuthResponse
import com.landevia.todo.api.UserInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

class AuthManagerSaveAuth2(
    val authManager: AuthManager,
    val response: AuthResponse,
    val userInfo: UserInfo?,
    continuation: Continuation<Any?>?,
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    var preferences: MutablePreferences? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = AuthManagerSaveAuth2(authManager, response, userInfo, completion as Continuation<Any?>)
        lambda.preferences = value as MutablePreferences?
        return lambda as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as MutablePreferences, p2 as Continuation<*>) as AuthManagerSaveAuth2)
            .invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        preferences!![authManager.accessTokenKey] = response.accessToken
        preferences!![authManager.refreshTokenKey] = response.refreshToken
        val now = System.currentTimeMillis()
        // The expiry is in epoch milliseconds: accessTokenExpiresIn times 1000, plus the current
        // time. For example, 7200 at a current time of 5,000 stores 7,205,000.
        preferences!![authManager.accessExpiresAtKey] = now + response.accessTokenExpiresIn * 1000
        // With a null userInfo only the three token keys change, so any stored profile survives,
        // including the member expiry and the inviter.
        if (userInfo != null) {
            preferences!![authManager.userIdKey] = userInfo.id
            userInfo.inviteCode?.let {
                preferences!![authManager.inviteCodeKey] = it
            }
            userInfo.phone?.let {
                preferences!![authManager.phoneKey] = it
            }
            userInfo.nickname?.let {
                preferences!![authManager.nicknameKey] = it
            }
            userInfo.avatarUrl?.let {
                preferences!![authManager.avatarUrlKey] = it
            }
            userInfo.avatarPresetId?.let {
                // avatarPresetId, avatarBgId and totalPoints are widened with toLong before
                // storing, so their keys hold Long values.
                preferences!![authManager.avatarPresetIdKey] = it.toLong()
            }
            userInfo.avatarBgId?.let {
                preferences!![authManager.avatarBgIdKey] = it.toLong()
            }
            userInfo.avatarChosen?.let {
                preferences!![authManager.avatarChosenKey] = it
            }
            userInfo.totalPoints?.let {
                preferences!![authManager.totalPointsKey] = it.toLong()
            }
            // 会员过期时间：有则写入，无则清除
            userInfo.memberExpireAt?.let {
                preferences!![authManager.memberExpireAtKey] = it.toLong()
            } ?: run { preferences!!.remove(authManager.memberExpireAtKey) }
            userInfo.inviterId?.let {
                preferences!![authManager.inviterIdKey] = it.toLong()
            } ?: run { preferences!!.remove(authManager.inviterIdKey) }
        }
        return Unit
    }
}
