/*
 * A DeletionState that wraps the response; its string form is labelled Success.
 */
package state

import com.landevia.todo.api.DeletionRequestResponse

data class DeletionScheduled(val response: DeletionRequestResponse) : DeletionState() {
    override fun toString(): String = "Success(response=$response)"
}
