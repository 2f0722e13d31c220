/*
 * A DeletionState that carries a failure message; its string form is labelled Error.
 */
package state

data class DeletionFailed(val message: String) : DeletionState() {
    override fun toString(): String = "Error(message=$message)"
}
