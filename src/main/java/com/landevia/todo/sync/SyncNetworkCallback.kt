/*
 * Starts a background sync when a network becomes available. The NetworkState flag makes repeated
 * onAvailable calls launch it only once, until onLost clears the flag.
 */
package com.landevia.todo.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import network.NetworkState
import kotlinx.coroutines.launch

class SyncNetworkCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        if (NetworkState.registered) return
        NetworkState.registered = true
        // If no application context is stored, the flag stays set and nothing is launched.
        val ctx: Context = NetworkState.appContext ?: return
        NetworkState.scope.launch { onAvailableWork(ctx) }
    }

    override fun onLost(network: Network) {
        NetworkState.registered = false
    }

}

/** A network came back: sync what was queued while offline. */
private fun onAvailableWork(ctx: Context) = SyncManager.triggerSyncAsync()
