/*
 * Packs a device-derived hash, a per-install salt, the hour of first launch and a seconds counter
 * into one Long that serves as a sync client id. compute and computeSync resolve the device id the
 * same way: first the shared cached field, then ANDROID_ID, then a persisted random UUID. Both
 * pass that id and the salt to buildPackedDeviceId, and computeSync blocks only when the salt
 * isn't cached yet. buildSyncClientId feeds computeSync a row's creation second plus its local id.
 * The object also parses times, starts the schedule lock on the IO dispatcher and runs an update
 * check that can show a dialog.
 */
package com.landevia.todo.utils

import android.app.Application
import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.core.content.edit
import com.landevia.todo.MainActivity
import com.landevia.todo.api.ApiResponse
import com.landevia.todo.api.VersionCheckResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.UUID

object SyncClientIdUtil {

    /**
     * 位布局：[37..52] 设备 ID 哈希折叠为 16 位 | [29..36] salt 低 8 位 | [21..28] 首次启动时间（小时）mod 256 | [0..20] tsSec 低 21 位。
     */
    fun buildPackedDeviceId(deviceId: String, tsSec: Long, salt: Int, firstLaunchTime: Long): Long {
        // hashCode is sign-extended into the Long here, but only its low 32 bits affect the result
        // below.
        val deviceHash = deviceId.hashCode().toLong()
        // Gives whole hours since the epoch, mod 256; for example, a firstLaunchTime of 7,200,000
        // ms gives 2. A negative time yields a negative remainder, which the next line moves into
        // 0..255.
        val fullHeader = (firstLaunchTime / 1000 / 3600) % 256
        val headerPart = (if (fullHeader.toInt() < 0) fullHeader + 256 else fullHeader).toLong()
        val hashHigh = (deviceHash shr 16).toInt()
        val hashLow = deviceHash.toInt()
        // Folds the 32-bit hash into 16 bits by XORing its halves: 0x12345678 gives 0x1234 xor
        // 0x5678 = 0x444C.
        val dhPart = ((hashLow xor hashHigh) and 0xFFFF).toLong()
        val saltPart = (salt and 0xFF).toLong()
        // Before the shift, the header sits in bits 0..7, the salt in bits 8..15 and the hash fold
        // in bits 16..31. Shifting by 21 moves them to the documented positions, so the highest
        // bit used is 52 and the result stays non-negative.
        val mid = headerPart or (dhPart shl 16) or (saltPart shl 8)
        val midNo0 = (mid.toLong() shl 21).toLong()
        // Only 21 bits of tsSec survive, so seconds values 2,097,152 apart pack to the same bits.
        val tsPart = tsSec and 0x1FFFFFL
        return (midNo0 or tsPart)
    }

    suspend fun compute(application: Application, tsSec: Long, firstLaunchTime: Long): Long {
        val appContext = application.applicationContext
        // The resolved id is kept in cachedDeviceId (shared with AuthManager), so the lookup below
        // runs only until that field is set.
        var deviceId = com.landevia.todo.auth.cachedDeviceId
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
            // A null ANDROID_ID, or this one fixed value, falls back to a random UUID saved under
            // device_uuid, so the fallback id stays the same across calls and restarts.
            if (deviceId == null || deviceId == "9774d56d682e549c") {
                val prefs = appContext.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
                deviceId = prefs.getString("device_uuid", null)
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString()
                    prefs.edit { putString("device_uuid", deviceId) }
                }
            }
            com.landevia.todo.auth.cachedDeviceId = deviceId
        }
        // Only the low 8 bits of this salt reach the packed value.
        val primarySalt = ClientIdInstallSalt.getOrCreate(appContext)
        return buildPackedDeviceId(deviceId, tsSec, primarySalt, firstLaunchTime)
    }

    /**
     * 优先使用已缓存的 salt，否则在 IO 调度器上阻塞获取。
     */
    fun computeSync(context: Context, tsSec: Long, firstLaunchTime: Long): Long {
        val appContext = context.applicationContext
        val saltCached = ClientIdInstallSalt.getCachedOrNull()
        // runBlocking holds the calling thread until the salt is ready, but only when no salt is
        // cached yet.
        val primarySalt = saltCached ?: runBlocking(Dispatchers.IO) {
            ClientIdInstallSalt.getOrCreate(appContext)
        }
        // Uses the same resolution order as compute and writes the result into the shared
        // cachedDeviceId.
        var deviceId = com.landevia.todo.auth.cachedDeviceId
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
            if (deviceId == null || deviceId == "9774d56d682e549c") {
                val prefs = appContext.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
                deviceId = prefs.getString("device_uuid", null)
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString()
                    prefs.edit { putString("device_uuid", deviceId) }
                }
            }
            com.landevia.todo.auth.cachedDeviceId = deviceId
        }
        return buildPackedDeviceId(deviceId, tsSec, primarySalt, firstLaunchTime)
    }

    /** A sync client id for a row made on this device: the packed device id at its creation time. */
    fun buildSyncClientId(context: Context, localId: Long, createdAtMs: Long): Long =
        computeSync(context, createdAtMs / 1000 + localId, firstLaunchTime(context))

    private fun firstLaunchTime(context: Context): Long {
        val prefs = context.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
        // A missing or non-positive stored value is replaced by the current time and persisted, so
        // the first call fixes the first-launch hour for all later calls.
        return prefs.getLong("first_launch_time", 0L).takeIf { it > 0 }
            ?: System.currentTimeMillis().also { prefs.edit { putLong("first_launch_time", it) } }
    }

    /**
     * Parses "H:M" into minutes since midnight, so "08:30" gives 510. Input that doesn't split
     * into exactly two parts gives 0, and a non-numeric part counts as 0. Values aren't
     * range-checked, so "25:99" gives 1599.
     */
    fun parseTimeToMinutes(time: String): Int {
        val parts = time.split(":")
        if (parts.size != 2) return 0
        val h = parts[0].toIntOrNull() ?: 0
        val m = parts[1].toIntOrNull() ?: 0
        return h * 60 + m
    }

    /**
     * Runs the schedule check on the IO dispatcher and returns its result to the suspended caller.
     */
    suspend fun startScheduleLockIfNeeded(context: Context, foreground: Boolean, waitForServiceStart: Boolean) =
        withContext(Dispatchers.IO) {
            ScheduleChecker.checkAndStartScheduleLockIfNeeded(context, foreground, waitForServiceStart)
        }

    /**
     * Returns silently when the response fails, carries no data or reports no update. The dialog
     * is shown on the main dispatcher, and any exception is only logged.
     */
    suspend fun checkAndShowIfNeeded(activity: MainActivity) {
        try {
            val resp: ApiResponse<VersionCheckResponse> = withContext(Dispatchers.IO) {
                fetchVersionCheck(5, "1.05")
            }
            if (!resp.isSuccess) return
            val data = resp.data ?: return
            if (!data.hasUpdate) return
            withContext(Dispatchers.Main) {
                showUpdateDialog(activity, data)
            }
        } catch (e: Exception) {
            Log.e("VersionCheckHelper", "版本检查异常", e)
        }
    }
}
