/*
 * Base classes for events and deletion state; ShowPasswordPrompt is a single shared event.
 */
package state

/** Account deletion page events: the password passed, or a message to show. */
abstract class UiEvent

object ShowPasswordPrompt : UiEvent()

/** Outcome of a deletion request. */
abstract class DeletionState
