/*
 * Holds a flow's upstream context, buffer capacity and overflow strategy, and merges further
 * settings into them through fuse. fuse adds this.context after the caller's context, so this
 * flow's elements win on key clashes. It then works out capacity and overflow, and either returns
 * this unchanged or asks the subclass's create for a new instance. toString lists only the
 * settings that differ from their defaults.
 */
package app.flow

import flowcore.ChallengeStateFlow
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow

public abstract class ChannelFlow<T>(
    // upstream context
    @JvmField public val context: CoroutineContext,
    // buffer capacity
    @JvmField public val capacity: Int,
    // buffer overflow strategy
    @JvmField public val onBufferOverflow: BufferOverflow
) : FusibleFlow<T> {
    public open val alternateFlow: ChallengeStateFlow<T>? get() = null

    // FusibleFlow implementation
    public abstract fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChannelFlow<T>

    public final override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChallengeStateFlow<T> {
        val newContext = context + this.context
        val newCapacity: Int
        val newOverflow: BufferOverflow
        // A strategy other than SUSPEND replaces both settings outright, so fuse(ctx, 1,
        // DROP_OLDEST) yields capacity 1 whatever this.capacity was.
        if (onBufferOverflow != BufferOverflow.SUSPEND) {
            newCapacity = capacity
            newOverflow = onBufferOverflow
        } else {
            // -3 means no capacity was requested, -2 means the default buffer
            newCapacity = when {
                // Sentinels give way to the other side in this order; for example, this.capacity
                // -3 with a requested 10 gives 10, while 64 and 16 sum to 80.
                this.capacity == -3 -> capacity
                capacity == -3 -> this.capacity
                this.capacity == -2 -> capacity
                capacity == -2 -> this.capacity
                else -> {
                    // combine capacities avoiding overflow
                    var sum = capacity + this.capacity
                    // Example: Int.MAX_VALUE - 1 plus 10 wraps to a negative number, so the result
                    // becomes Int.MAX_VALUE.
                    if (sum < 0) sum = Int.MAX_VALUE // coerce to MAX_VALUE on overflow
                    sum
                }
            }
            newOverflow = this.onBufferOverflow
        }

        // When nothing changed, returning this skips allocating a new instance through create.
        if (newContext == this.context &&
            newCapacity == this.capacity &&
            newOverflow == this.onBufferOverflow) return this
        return create(newContext, newCapacity, newOverflow)
    }

    public override fun toString(): String {
        val props = ArrayList<String>(4)
        if (context !== EmptyCoroutineContext) props.add("context=$context")
        if (capacity != -3) props.add("capacity=$capacity")
        if (onBufferOverflow !== BufferOverflow.SUSPEND) props.add("onBufferOverflow=$onBufferOverflow")
        return "${javaClass.simpleName}[${props.joinToString(", ")}]"
    }
}
