/*
 * Abstract coroutine dispatcher that owns its own CoroutineScheduler. The scheduler is built from
 * core and max pool sizes, an idle keep-alive in nanoseconds and a name.
 */
package app.dispatch;

import androidx.annotation.NonNull;

import kotlin.coroutines.CoroutineContext;

public abstract class ThreadPoolDispatcher extends kotlinx.coroutines.e_2 {
    @NonNull
    public final CoroutineScheduler scheduler;

    public ThreadPoolDispatcher(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, @NonNull String schedulerName) {
        this.scheduler = new CoroutineScheduler(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName);
    }

    @Override
    public final void a0(@NonNull CoroutineContext context, @NonNull Runnable command) {
        CoroutineScheduler.dispatchTo(scheduler, command, false, 6);
    }

    @Override
    public final void b0(@NonNull CoroutineContext context, @NonNull Runnable command) {
        CoroutineScheduler.dispatchTo(scheduler, command, true, 2);
    }
}
