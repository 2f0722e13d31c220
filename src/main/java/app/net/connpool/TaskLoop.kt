/*
 * Runs as a worker loop that takes tasks from a TaskRunner under its lock and runs each one,
 * logging start and elapsed time when FINE logging is on.
 */
package app.net.connpool

import diagnostics.formatDuration
import diagnostics.log
import java.util.logging.Level

class TaskLoop(
    val runner: TaskRunner,
) : Runnable {
    override fun run() {
        val runner = this@TaskLoop.runner
        while (true) {
            // The next task is taken while holding the runner's lock; a null result ends the loop
            // and frees its thread.
            val task = synchronized(runner) { runner.nextTask() } ?: return
            val queue = task.queue!!

            val logElapsed = TaskRunner.logger.isLoggable(Level.FINE)
            var startNs = -1L
            if (logElapsed) {
                startNs = System.nanoTime()
                task.log(queue, "starting")
            }

            try {
                TaskRunner.runTask(runner, task)
            } catch (t: Throwable) {
                // Hand the loop to a new thread before the failure propagates.
                try {
                    // Submits this same loop to the executor so tasks keep running on a fresh
                    // thread, then the failure is rethrown.
                    runner.taskExecutor.executor.execute(this)
                } finally {
                    if (logElapsed) {
                        val elapsedNs = System.nanoTime() - startNs
                        task.log(queue, "failed a run in ${elapsedNs.formatDuration()}")
                    }
                }
                throw t
            }

            if (logElapsed) {
                val elapsedNs = System.nanoTime() - startNs
                task.log(queue, "finished run in ${elapsedNs.formatDuration()}")
            }
        }
    }
}
