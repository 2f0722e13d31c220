/*
 * Wraps a continuation so it runs under a substituted context while resumption goes to the
 * delegate, which it reports as caller frame when possible.
 */
package app.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

internal class ContextContinuation<T>(
    @JvmField val delegate: Continuation<T>,
    override val context: CoroutineContext,
) : Continuation<T> by delegate, CoroutineStackFrame {
    override val callerFrame: CoroutineStackFrame? get() = delegate as? CoroutineStackFrame

    override val stackTraceElement: StackTraceElement? get() = null
}
