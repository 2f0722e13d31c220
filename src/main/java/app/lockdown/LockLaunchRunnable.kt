/*
 * Tries to start the activity described by intent and logs any exception. Only when forceLock is
 * true does it then start LockWindowService with a boot-start action.
 */
package app.lockdown

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.landevia.todo.service.LockWindowService

/** Opens the lock screen; when that fails and [forceLock] is set, the lock window service opens it instead. */
class LockLaunchRunnable(val context: Context, val forceLock: Boolean, val intent: Intent) : Runnable {
    override fun run() {
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("ScheduleChecker", "启动 LockActivity 失败", e)
            if (!forceLock) return
            // The service intent copies every extra of the original intent and adds extra_mode,
            // read from focus_mode_prefs, or 1 when it is unset.
            val service = Intent(context, LockWindowService::class.java)
                .setAction("com.landevia.todo.LockWindowService.START_FROM_BOOT")
                .putExtras(intent)
                .putExtra("extra_mode", context.getSharedPreferences("focus_mode_prefs", Context.MODE_PRIVATE).getInt("current_mode", 1))
            // From API 26 a service started this way must become a foreground service; older
            // releases use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(service) else context.startService(service)
        }
    }
}
