/*
 * Clears the host's suppressNavSelection flag when run, whichever mode the runnable was built
 * with.
 */
package app.ui

import com.landevia.todo.MainTabHostFragment

class HostTabRunnable(val host: MainTabHostFragment, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> host.suppressNavSelection = false
            else -> host.suppressNavSelection = false
        }
    }
}
