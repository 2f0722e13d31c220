/*
 * init runs once per process, guarded by appContext: it keeps the application context and
 * registers a default-network callback.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import com.landevia.todo.sync.SyncNetworkCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Process-wide network watch: registers [SyncNetworkCallback] once, which syncs when a network comes back. */
object NetworkState {
    @Volatile
    var registered = false
    var appContext: Context? = null
    /**
     * SupervisorJob keeps one failed child from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun init(context: Context) {
        // Later calls return here, so the callback is registered only once.
        if (appContext != null) return
        appContext = context.applicationContext
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.registerDefaultNetworkCallback(SyncNetworkCallback())
    }
}
