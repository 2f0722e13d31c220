/*
 * Wraps a value so getContentIfNotHandled returns it once and null after that; peekContent always
 * returns it.
 */
package event

/** A value handed out once to the first reader. */
class EventWrapper<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }

    fun peekContent(): T = content
}
