package app.net.connpool

abstract class PoolTask(
    val name: String,
    val daemon: Boolean,
) {
    /**
     * Must be set before the task runs, because TaskLoop dereferences it with !!.
     */
    var queue: TaskQueue? = null

    var nextExecuteNanos: Long = -1L

    override fun toString(): String = name

    // Runs the task and returns the next delay, or -1L.
    abstract fun runOnce(): Long
}
