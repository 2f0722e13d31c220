/*
 * Suspend block that copies a fetched UserInfo into preferences. create binds authManager and
 * userInfo to a fresh instance that holds the MutablePreferences, and invokeSuspend writes userId
 * and each profile field. Unlike AuthManagerSaveAuth2, it removes the key for most null fields, so
 * the stored profile follows this UserInfo. phone, nickname and totalPoints are kept when null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.landevia.todo.auth

import androidx.datastore.preferences.core.MutablePreferences
import com.landevia.todo.api.UserInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

class AuthManagerUpdateFromUserInfo2(
    val authManager: AuthManager,
    val userInfo: UserInfo,
    continuation: Continuation<Any?>?,
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    var preferences: MutablePreferences? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = AuthManagerUpdateFromUserInfo2(authManager, userInfo, completion as Continuation<Any?>)
        lambda.preferences = value as MutablePreferences?
        return lambda as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as MutablePreferences, p2 as Continuation<*>) as AuthManagerUpdateFromUserInfo2)
            .invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // No token keys are touched here. userIdKey is always overwritten, since id is written
        // without a null check.
        preferences!![authManager.userIdKey] = userInfo.id
        userInfo.inviteCode?.let {
            preferences!![authManager.inviteCodeKey] = it
        } ?: run { preferences!!.remove(authManager.inviteCodeKey) }
        // phone and nickname are written only when present, so a null here keeps whatever value
        // was stored before.
        userInfo.phone?.let {
            preferences!![authManager.phoneKey] = it
        }
        userInfo.nickname?.let {
            preferences!![authManager.nicknameKey] = it
        }
        // avatarUrl is checked directly instead of with let, but the effect is the same: write
        // when set, remove when null.
        if (userInfo.avatarUrl != null) {
            preferences!![authManager.avatarUrlKey] = userInfo.avatarUrl
        } else {
            preferences!!.remove(authManager.avatarUrlKey)
        }
        userInfo.avatarPresetId?.let {
            preferences!![authManager.avatarPresetIdKey] = it.toLong()
        } ?: run { preferences!!.remove(authManager.avatarPresetIdKey) }
        userInfo.avatarBgId?.let {
            preferences!![authManager.avatarBgIdKey] = it.toLong()
        } ?: run { preferences!!.remove(authManager.avatarBgIdKey) }
        userInfo.avatarChosen?.let {
            preferences!![authManager.avatarChosenKey] = it
        } ?: run { preferences!!.remove(authManager.avatarChosenKey) }
        // totalPoints, like phone and nickname, keeps its old stored value when null; otherwise
        // the points are stored as a Long.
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
        return Unit
    }
}
