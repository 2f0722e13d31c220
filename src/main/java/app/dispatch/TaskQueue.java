/*
 * A 128-slot ring buffer of Tasks indexed by volatile int counters through field updaters. addLast
 * writes at producerIndex. removeFirst claims a slot with a CAS on consumerIndex.
 * tryExtractFromBuffer takes the task at a given position only if its blocking flag matches.
 * blockingTasksInBuffer counts queued tasks whose context mode is 1.
 */
package app.dispatch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.jvm.Volatile;

public final class TaskQueue {
    public static final java.util.concurrent.atomic.AtomicReferenceFieldUpdater lastScheduledTaskUpdater;
    public static final java.util.concurrent.atomic.AtomicIntegerFieldUpdater producerIndexUpdater;
    public static final java.util.concurrent.atomic.AtomicIntegerFieldUpdater consumerIndexUpdater;
    public static final java.util.concurrent.atomic.AtomicIntegerFieldUpdater blockingTasksInBufferUpdater;

    /**
     * The capacity of 128 pairs with mask 127, so index & mask wraps around. For example, index
     * 130 maps to slot 2.
     */
    @NonNull
    public final java.util.concurrent.atomic.AtomicReferenceArray buffer = new java.util.concurrent.atomic.AtomicReferenceArray(128);

    @Volatile
    private volatile Object lastScheduledTask;

    @Volatile
    private volatile int producerIndex;

    @Volatile
    private volatile int consumerIndex;

    @Volatile
    private volatile int blockingTasksInBuffer;

    @Nullable
    public final Task addLast(@NonNull Task task) {
        int mask = 127;
        // The buffer counts as full at 127 queued tasks, one below capacity. For example, producer
        // 200 minus consumer 73 gives 127. The task is then returned to signal that it was not
        // added.
        if ((producerIndexUpdater.get(this) - consumerIndexUpdater.get(this)) == mask) {
            return task;
        }
        if (task.taskContext.mode == 1) {
            // The count is raised before the task becomes visible, so a consumer only decrements a
            // task that has already been counted.
            blockingTasksInBufferUpdater.incrementAndGet(this);
        }

        int index = producerIndexUpdater.get(this) & mask;
        // Spins until a consumer that has already advanced consumerIndex past this slot clears it
        // with getAndSet.
        while (buffer.get(index) != null) {
            Thread.yield();
        }

        // lazySet stores the task before the volatile index increment, so a reader that sees the
        // new index also sees the task.
        buffer.lazySet(index, task);
        producerIndexUpdater.incrementAndGet(this);
        return null;
    }

    @Nullable
    public final Task removeFirst() {
        int mask = 127;
        while (true) {
            int current = consumerIndexUpdater.get(this);
            // An equal pair of indexes means the queue is empty. Comparing by subtraction still
            // works after int overflow.
            if ((current - producerIndexUpdater.get(this)) == 0) {
                return null;
            }

            int index = current & mask;
            // Only the CAS winner reads the slot, and a loser gets null and retries. getAndSet can
            // also return null if tryExtractFromBuffer has already taken the task, which also
            // loops.
            Task task = consumerIndexUpdater.compareAndSet(this, current, current + 1) ? (Task) buffer.getAndSet(index, null) : null;
            if (task != null) {
                if (task.taskContext.mode == 1) {
                    blockingTasksInBufferUpdater.decrementAndGet(this);
                }

                return task;
            }
        }
    }

    @Nullable
    public final Task tryExtractFromBuffer(int position, boolean mode) {
        int mask = 127;
        int index = position & mask;
        Task task = (Task) buffer.get(index);
        if (task != null) {
            boolean isBlocking = task.taskContext.mode == 1;

            if (isBlocking == mode) {
                // Retries the CAS while the same task is still in the slot. It stops once another
                // thread has taken or replaced it.
                do {
                    if (buffer.compareAndSet(index, task, null)) {
                        // Only blocking extractions lower the count, matching the increment that
                        // addLast makes for mode 1.
                        if (mode) {
                            blockingTasksInBufferUpdater.decrementAndGet(this);
                        }
                        return task;
                    }
                } while (buffer.get(index) == task);
            }
        }

        return null;
    }

    static {
        // The field names passed as strings must match the volatile fields above, or class
        // initialization fails.
        lastScheduledTaskUpdater = AtomicReferenceFieldUpdater.newUpdater(TaskQueue.class, Object.class, "lastScheduledTask");
        producerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(TaskQueue.class, "producerIndex");
        consumerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(TaskQueue.class, "consumerIndex");
        blockingTasksInBufferUpdater = AtomicIntegerFieldUpdater.newUpdater(TaskQueue.class, "blockingTasksInBuffer");
    }
}
