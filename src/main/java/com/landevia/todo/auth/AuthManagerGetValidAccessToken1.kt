/*
 * Resume point for AuthManager.getValidAccessToken. The resumed value goes into result2, not
 * result, and signalState gets its top bit set. getValidAccessToken is then re-entered with this
 * object, whose other fields it can read or write.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.landevia.todo.auth

import com.landevia.todo.api.ApiResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class AuthManagerGetValidAccessToken1(
	val authManager: AuthManager,
	continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
	var result: Any? = null
	var refreshedToken: Any? = null
	var accessToken: String? = null
	var apiResponse: ApiResponse? = null
	var result2: Any? = null
	var signalState = 0
	public override fun invokeSuspend(result2: Result<Any?>): Any? {
		this.result2 = result2.value
		// flag the resumed call for the state machine
		signalState = signalState or Int.MIN_VALUE
		return authManager.getValidAccessToken(this)
	}
}
