/*
 * Declares the entertainment floating window service. It refuses binding, and the companion's stop
 * ends it from any context.
 */
package com.landevia.todo.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/** Floating window counting entertainment use during a self-control focus; LockActivity stops it when the focus ends. */
class EntertainmentFloatingWindowService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        fun stop(context: Context) {
            context.stopService(Intent(context, EntertainmentFloatingWindowService::class.java))
        }
    }
}
