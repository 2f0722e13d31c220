/*
 * Pairs a completed result with a cancellation callback that receives the cause.
 */
package app.continuation

internal data class CompletedWithHandler(
    val result: Any?,
    val onCancellation: (cause: Throwable) -> Unit
) {
    override fun toString(): String =
        "CompletedWithCancellation(result=$result, onCancellation=$onCancellation)"
}
