/*
 * A UiEvent that carries a message; its string form is labelled Error.
 */
package state

data class ShowMessage(val message: String) : UiEvent() {
    override fun toString(): String = "Error(message=$message)"
}
