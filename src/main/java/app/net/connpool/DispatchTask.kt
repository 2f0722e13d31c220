/*
 * Runs one of three jobs chosen by kind: invoking a no-argument function, a cleanup pass over a
 * ConnectionPool, or a ping on an Http2Connection. The cleanup pass counts in-use and idle
 * connections, closes at most one idle connection per run, and returns the delay until the next
 * pass. Return values follow the PoolTask rule of a next delay or -1L.
 */
package app.net.connpool

import http2.Http2Connection
import java.io.IOException
import okhttp3.internal.connection.RealConnection
import pooling.ConnectionPool
import util.Util

class DispatchTask(
    // 0 = function, 1 = pool, other = connection
    val kind: Int,
    val payload: Any,
    name: String,
) : PoolTask(name, true) {
    /**
     * Builds a kind 1 task, so runOnce treats the payload as a pool to clean.
     */
    constructor(payload: ConnectionPool, name: String) : this(1, payload, name)

    override fun runOnce(): Long {
        when (kind) {
            0 ->
                (payload as () -> Unit).invoke()
            1 -> {
                val pool = payload as ConnectionPool
                val now = System.nanoTime()
                var inUseConnectionCount = 0
                var idleConnectionCount = 0
                var longestIdleConnection: RealConnection? = null
                // Starting at Long.MIN_VALUE lets the first idle connection always become the
                // longest idle one.
                var longestIdleDurationNs = Long.MIN_VALUE

                for (connection in pool.connections) {
                    synchronized(connection) {
                        // A positive count from pruneAndCount marks the connection as in use; zero
                        // or less counts it as idle.
                        if (pool.pruneAndCount(connection, now) > 0) {
                            inUseConnectionCount++
                        } else {
                            idleConnectionCount++
                            val idleDurationNs = now - connection.q
                            if (idleDurationNs > longestIdleDurationNs) {
                                longestIdleDurationNs = idleDurationNs
                                longestIdleConnection = connection
                            }
                        }
                    }
                }

                val keepAliveDurationNs = pool.keepAliveDurationNs
                // Evicts when the longest idle time reaches the keep-alive or too many connections
                // are idle; returning 0L asks for another pass with no delay.
                if (longestIdleDurationNs >= keepAliveDurationNs || idleConnectionCount > pool.maxIdleConnections) {
                    // Clean up the connection.
                    val connection = longestIdleConnection!!
                    val closed =
                        synchronized(connection) {
                            when {
                                connection.p.isNotEmpty() -> false
                                // Since longestIdleDurationNs was now minus connection.q, this sum
                                // equals now only if q is unchanged since the scan; otherwise the
                                // connection stays open.
                                connection.q + longestIdleDurationNs != now -> false
                                else -> {
                                    connection.j = true
                                    pool.connections.remove(connection)
                                    true
                                }
                            }
                        }
                    if (closed) {
                        Util.closeQuietly(connection.d!!)
                        if (pool.connections.isEmpty()) pool.cleanupQueue.cancelAll()
                    }
                    return 0L
                }

                return when {
                    // Example: with a keep-alive of 300 s and the longest idle at 100 s, the next
                    // pass comes in 200 s.
                    idleConnectionCount > 0 -> keepAliveDurationNs - longestIdleDurationNs
                    inUseConnectionCount > 0 -> keepAliveDurationNs
                    else -> -1L
                }
            }
            else -> {
                val connection = payload as Http2Connection
                try {
                    connection.writer.ping(2, 0, false)
                } catch (e: IOException) {
                    connection.failConnection(e)
                }
                // Returns -1L, so a ping task asks for no next delay.
                return -1L
            }
        }
        return -1L
    }
}
