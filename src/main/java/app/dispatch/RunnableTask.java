/*
 * A Task that runs its wrapped Runnable, with submission time and context kept by the Task base.
 * toString builds a debug label from these.
 */
package app.dispatch;

import androidx.annotation.NonNull;

import app.continuation.LifecycleScopes;
import http2.TaskContext;

public final class RunnableTask extends Task {
    @NonNull
    public final Runnable block;

    public RunnableTask(@NonNull Runnable block, long submissionTime, @NonNull TaskContext taskContext) {
        super(submissionTime, taskContext);
        this.block = block;
    }

    @Override
    public final void run() {
        block.run();
    }

    @NonNull
    @Override
    public final String toString() {
        @NonNull String taskDebugName = block.getClass().getSimpleName();
        // The result has the form Task[ClassName@identityHash, submissionTime, taskContext], for
        // example Task[Foo@hash, 1200, ctx].
        return "Task[" + taskDebugName + '@' + LifecycleScopes.identityHashOf(block) + ", "
                + submissionTime + ", " + taskContext + ']';
    }
}
