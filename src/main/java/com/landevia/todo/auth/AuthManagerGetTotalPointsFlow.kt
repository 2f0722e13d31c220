/*
 * Resume point used with a PreferenceMapCollector. On resumption it stores the delivered value in
 * result, ORs the top bit into signalState and calls collector.emit again with null and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.landevia.todo.auth

import app.auth.prefs.PreferenceMapCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class AuthManagerGetTotalPointsFlow(
    val collector: PreferenceMapCollector,
    continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
    var result: Any? = null
    var signalState = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // flag the resumed call for the state machine
        signalState = signalState or Int.MIN_VALUE
        return collector.emit(null, this)
    }
}
