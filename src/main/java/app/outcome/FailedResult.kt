/*
 * Carries an error message, with equality, hash and text based only on that message.
 */
package app.outcome

import com.bumptech.glide.c_2

/** Result of failed operation */
class FailedResult(
    val error: String,
) : c_2() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FailedResult) return false
        if (error != other.error) return false
        return true
    }

    /**
     * Matches equals, so results with equal messages hash alike.
     */
    override fun hashCode(): Int = error.hashCode()

    override fun toString(): String = "Failed(error=$error)"
}
