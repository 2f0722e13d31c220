/*
 * Turns the stored quota into milliseconds and subtracts the seconds counted in
 * EntertainmentSessionState; the quota defaults to 30 minutes.
 */
package com.landevia.todo.utils

import android.content.Context
import session.EntertainmentSessionState

/** The self-control mode's shared entertainment quota ("blacklist_shared_limit" minutes) less what this focus used. */
object EntertainmentLimitManager {
    fun getRemainingMs(context: Context): Long {
        val limitMin = context.getSharedPreferences("app_restriction_prefs", Context.MODE_PRIVATE).getInt("blacklist_shared_limit", 30)
        // Example: 30 min with 600 s used gives 1,800,000 − 600,000 = 1,200,000 ms. The result
        // goes below zero once use passes the quota.
        return limitMin * 60_000L - EntertainmentSessionState.usedSeconds * 1000L
    }
}
