/*
 * Suspend block that writes a new token pair from an AuthResponse into preferences. create copies
 * authManager and response into a fresh instance that holds the MutablePreferences. invokeSuspend
 * then sets the access token, the refresh token and the access expiry, and leaves every other key
 * as it was.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.landevia.todo.auth

import androidx.datastore.preferences.core.MutablePreferences
import com.landevia.todo.api.AuthResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

class AuthManagerFetchUserInfo2(
    val authManager: AuthManager,
    val response: AuthResponse,
    continuation: Continuation<Any?>?,
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    var preferences: MutablePreferences? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = AuthManagerFetchUserInfo2(authManager, response, completion as Continuation<Any?>)
        lambda.preferences = value as MutablePreferences?
        return lambda as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as MutablePreferences, p2 as Continuation<*>) as AuthManagerFetchUserInfo2)
            .invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        preferences!![authManager.accessTokenKey] = response.accessToken
        preferences!![authManager.refreshTokenKey] = response.refreshToken
        // The expiry is stored as an absolute time: accessTokenExpiresIn is scaled by 1000 to
        // milliseconds and added to the wall clock. For example, now 1,000,000 with 3600 gives
        // 4,600,000.
        val now = System.currentTimeMillis()
        preferences!![authManager.accessExpiresAtKey] = now + response.accessTokenExpiresIn * 1000
        return Unit
    }
}
