/*
 * Holds an integer under a lock: value reads one buffer entry indexed through p, o() and r, and
 * adjustSubscriptionCount adds a delta to that reading and passes the sum to c.
 */
package app.flow

import flowcore.ValueFlow
import flowcore.bufferAt
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.j_2

class StateFlowImpl(replay: Int, bufferCapacity: Int, onBufferOverflow: BufferOverflow) : j_2(replay, bufferCapacity, onBufferOverflow), ValueFlow<Int> {
    // last replayed value in the buffer
    override val value: Int
        get() = synchronized(this) { (bufferAt(h!!, p + (o() + r - p).toInt() - 1L) as Number).toInt() }

    fun adjustSubscriptionCount(delta: Int) {
        synchronized(this) { c((bufferAt(h!!, p + (o() + r - p).toInt() - 1L) as Number).toInt() + delta) }
    }
}
