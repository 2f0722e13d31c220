/*
 * Each time the observed lifecycle reaches ON_START, this launches checkSessionAndSync on the
 * application's scope. It passes the same LongRef holder every time, so the called method can keep
 * a timestamp across calls.
 */
package com.landevia.todo

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class AppForegroundObserver(
    val application: LandeViaApplication,
    val lastSessionCheckMs: Ref.LongRef
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            application.scope.launch {
                application.checkSessionAndSync(
                    lastSessionCheckMs,
                    15000L
                )
            }
        }
    }

}
