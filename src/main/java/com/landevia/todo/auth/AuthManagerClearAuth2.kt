/*
 * Suspend block that empties a MutablePreferences. create binds a fresh instance to the
 * preferences and to the completion, invoke runs that instance at once, and invokeSuspend clears
 * every entry.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.landevia.todo.auth

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

class AuthManagerClearAuth2(continuation: Continuation<Any?>?) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
	var preferences: MutablePreferences? = null

	override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
		val lambda = AuthManagerClearAuth2(completion as Continuation<Any?>)
		lambda.preferences = value as MutablePreferences?
		return lambda as Continuation<Unit>
	}

	override fun invoke(p1: Any?, p2: Any?): Any? =
		(create(p1 as MutablePreferences, p2 as Continuation<*>) as AuthManagerClearAuth2)
			.invokeSuspend(Result.success(Unit))

	public override fun invokeSuspend(result: Result<Any?>): Any? {
		// preferences is filled in by create, so this must run on an instance made through create
		// or invoke; on any other instance the !! throws.
		preferences!!.clear()
		return Unit
	}
}
