/*
 * Resume point for AuthManager.refreshAccessTokenAfterUnauthorized. The resumed value goes into
 * result2, and signalState gets its top bit set before the method is re-entered with this object.
 * tokenHolder is a LockResult slot the method can set here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.landevia.todo.auth

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import sync.LockResult

class AuthManagerRefreshAccessTokenAfterUnauthorized1(
	val authManager: AuthManager,
	continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
	var result: Any? = null
	var tokenHolder: LockResult? = null
	var result2: Any? = null
	var signalState = 0
	public override fun invokeSuspend(result2: Result<Any?>): Any? {
		this.result2 = result2.value
		// flag the resumed call for the state machine
		signalState = signalState or Int.MIN_VALUE
		return authManager.refreshAccessTokenAfterUnauthorized(this)
	}
}
