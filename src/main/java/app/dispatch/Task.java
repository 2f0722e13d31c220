/*
 * Base of RunnableTask. TaskQueue reads taskContext.mode to count blocking tasks, treating mode 1
 * as blocking.
 */
package app.dispatch;

import androidx.annotation.NonNull;

import http2.TaskContext;

/** 任务抽象：可执行体 + 时间戳 + 任务上下文。 */
public abstract class Task implements Runnable {
    public long submissionTime;

    @NonNull
    public TaskContext taskContext;

    public Task(long submissionTime, @NonNull TaskContext taskContext) {
        this.submissionTime = submissionTime;
        this.taskContext = taskContext;
    }
}
