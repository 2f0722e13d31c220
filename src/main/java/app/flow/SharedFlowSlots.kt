package app.flow

import kotlin.coroutines.resume
import kotlinx.coroutines.channels.BufferOverflow

@Suppress("UNCHECKED_CAST")
public abstract class SharedFlowSlots<S : SharedFlowSlot> {
    @JvmField var _slots: Array<S?>? = null // allocated when needed
    @JvmField var _nCollectors = 0 // number of allocated (active) slots
    @JvmField var _nextIndex = 0 // oracle for the next free slot index
    @JvmField var _subscriptionCount: StateFlowImpl? = null // init on first need

    abstract fun createSlot(): S
    abstract fun createSlotArray(): Array<S?>

    fun allocateSlot(): S {
        // Allocate slot
        var subscriptionCount: StateFlowImpl? = null
        // The subscription count is adjusted outside this lock, so two locks are never held
        // together.
        val slot = synchronized(this) {
            val slots = when (val curSlots = _slots) {
                null -> createSlotArray().also { _slots = it }
                else -> if (_nCollectors >= curSlots.size) {
                    // Doubling the array keeps existing slots at their indexes and makes growth
                    // amortized.
                    curSlots.copyOf(2 * curSlots.size).also { _slots = it }
                } else {
                    curSlots
                }
            }
            var index = _nextIndex
            var slot: SharedFlowSlot
            // After growth _nCollectors is below slots.size, so at least one slot is unallocated;
            // the scan wraps at the end.
            while (true) {
                slot = slots[index]
                    ?: createSlot().also { slots[index] = it }
                index++
                if (index >= slots.size) index = 0
                if (slot.tryAllocate(this)) break // break when found and allocated free slot
            }
            _nextIndex = index // update oracle
            _nCollectors++
            subscriptionCount = _subscriptionCount // retrieve (initialized ref) while holding lock
            slot as S
        }
        // increments subscription count
        subscriptionCount?.adjustSubscriptionCount(1)
        return slot
    }

    fun freeSlot(slot: SharedFlowSlot) {
        // Release slot
        var subscriptionCount: StateFlowImpl?
        val emitters = synchronized(this) {
            _nCollectors--
            subscriptionCount = _subscriptionCount // retrieve (initialized ref) while holding lock
            if (_nCollectors == 0) _nextIndex = 0 // reset oracle on zero collectors (a clean state)
            // release returns the emitters to resume, and they are resumed only after the lock is
            // left.
            slot.release(this)
        }
        // Resume suspended emitters
        for (emitter in emitters) emitter?.resume(Unit)
        // decrements subscription count
        subscriptionCount?.adjustSubscriptionCount(-1)
    }

    fun getSubscriptionCount(): StateFlowImpl =
        synchronized(this) {
            _subscriptionCount
                ?: StateFlowImpl(1, Int.MAX_VALUE, BufferOverflow.DROP_OLDEST).also {
                    // Seeded with the collector count under the same lock, so no allocate or free
                    // in between is missed.
                    it.c(_nCollectors)
                    _subscriptionCount = it
                }
        }
}
