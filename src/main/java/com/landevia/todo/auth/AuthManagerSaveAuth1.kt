/*
 * Resume point for AuthManager.saveAuth. On resumption it keeps the delivered value, sets the top
 * bit of signalState and calls saveAuth again with null and itself. savedManager, response,
 * userInfo and expiresAt are slots the method can fill; expiresAt starts at 0.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.landevia.todo.auth

import com.landevia.todo.api.UserInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class AuthManagerSaveAuth1(
	val authManager: AuthManager,
	continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
	var savedManager: AuthManager? = null
	var response: Any? = null
	var userInfo: UserInfo? = null
	var expiresAt: Long = 0
	var result: Any? = null
	var signalState = 0
	public override fun invokeSuspend(result: Result<Any?>): Any? {
		this.result = result.value
		// flag the resumed call for the state machine
		signalState = signalState or Int.MIN_VALUE
		return authManager.saveAuth(null, this)
	}
}
