/*
 * Suspend block that overwrites the stored point total. create copies authManager and points into
 * a fresh instance holding the MutablePreferences. invokeSuspend writes points as a Long under
 * totalPointsKey and leaves every other key unchanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.landevia.todo.auth

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

class AuthManagerUpdatePoints2(
    val authManager: AuthManager,
    val points: Int,
    continuation: Continuation<Any?>?,
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    var preferences: MutablePreferences? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = AuthManagerUpdatePoints2(authManager, points, completion as Continuation<Any?>)
        lambda.preferences = value as MutablePreferences?
        return lambda as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as MutablePreferences, p2 as Continuation<*>) as AuthManagerUpdatePoints2)
            .invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // The Int is widened to Long before storing, so 1500 is stored as 1500L. No range check is
        // made, so zero and negative totals are stored as given.
        preferences!![authManager.totalPointsKey] = points.toLong()
        return Unit
    }
}
