/*
 * Holds a finished continuation's result with an optional cancel handler, cancellation callback,
 * idempotent-resume token and cancellation cause.
 */
package app.continuation

internal data class CompletedState(
    val result: Any?,
    val cancelHandler: CancelHandler? = null,
    val onCancellation: ((cause: Throwable) -> Unit)? = null,
    val idempotentResume: Any? = null,
    val cancelCause: Throwable? = null
) {
    /**
     * The text uses the name CompletedContinuation, not CompletedState.
     */
    override fun toString(): String =
        "CompletedContinuation(result=$result, cancelHandler=$cancelHandler, onCancellation=$onCancellation, " +
            "idempotentResume=$idempotentResume, cancelCause=$cancelCause)"
}
