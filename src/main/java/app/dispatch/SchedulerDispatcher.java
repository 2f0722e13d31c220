/*
 * Singleton coroutine dispatcher that sends every block to the IoDispatcher pool's scheduler,
 * using the shared defaultContext.
 */
package app.dispatch;

import androidx.annotation.NonNull;

import kotlin.coroutines.CoroutineContext;

/** 把任务直接交给 IoDispatcher 池的调度器执行。 */
public final class SchedulerDispatcher extends kotlinx.coroutines.b_2 {
    public static final SchedulerDispatcher INSTANCE = new SchedulerDispatcher();

    @Override
    public final void a0(@NonNull CoroutineContext context, @NonNull Runnable block) {
        IoDispatcher.pool.scheduler.enqueue(block, FocusLegendViewHolder.defaultContext, false);
    }

    @Override
    public final void b0(@NonNull CoroutineContext context, @NonNull Runnable block) {
        IoDispatcher.pool.scheduler.enqueue(block, FocusLegendViewHolder.defaultContext, true);
    }
}
