/*
 * Makes a random Int once per install, stores it under install_salt in device_prefs, and keeps it
 * in memory. getOrCreate fills that in-memory value, and getCachedOrNull only reads it, so it
 * returns null until getOrCreate has run in this process.
 */
package com.landevia.todo.utils

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.random.Random

/**
 * A random salt made once per install and kept in device_prefs; client ids mix in its low bits.
 */
object ClientIdInstallSalt {
    @Volatile
    private var cached: Int? = null

    fun getCachedOrNull(): Int? = cached

    suspend fun getOrCreate(context: Context): Int = cached ?: withContext(Dispatchers.IO) {
        // The lock and the second cache check stop two first callers from drawing different salts.
        synchronized(this@ClientIdInstallSalt) {
            cached ?: run {
                val prefs = context.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
                val salt = if (prefs.contains("install_salt")) prefs.getInt("install_salt", 0) else Random.nextInt()
                prefs.edit().putInt("install_salt", salt).apply()
                salt.also { cached = it }
            }
        }
    }
}
