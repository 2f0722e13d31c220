/*
 * Wraps one thread pool with no core threads and no thread cap.
 */
package app.net.connpool

import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import util.NamedThreadFactory

class TaskExecutor(
    threadFactory: NamedThreadFactory,
) {
    /**
     * The SynchronousQueue hands each task straight to a thread; idle threads end after 60
     * seconds.
     */
    val executor: ThreadPoolExecutor =
        ThreadPoolExecutor(
            0,
            Integer.MAX_VALUE,
            60,
            TimeUnit.SECONDS,
            SynchronousQueue(),
            threadFactory,
        )
}
