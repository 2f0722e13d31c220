/*
 * Resume point for AuthManager.isMemberActiveFromCache. On resumption it keeps the delivered
 * value, sets the top bit of signalState and calls isMemberActiveFromCache again with itself as
 * the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.landevia.todo.auth

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class AuthManagerIsMemberActiveFromCache1(
	val authManager: AuthManager,
	continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
	var result: Any? = null
	var signalState = 0
	public override fun invokeSuspend(result: Result<Any?>): Any? {
		this.result = result.value
		// flag the resumed call for the state machine
		signalState = signalState or Int.MIN_VALUE
		return authManager.isMemberActiveFromCache(this)
	}
}
