/*
 * Handles the delay-card confirm action on the lock screen. A coroutine on the activity's
 * lifecycle scope first requires a logged-in user, then a network with internet capability. It
 * then fetches points, price and card balance off the main thread and hands them to a dialog task
 * on the UI thread. When the user is not logged in, it sets cachedText and shows a dialog whose
 * positive button starts MainActivity with a deep-link action.
 */
package com.landevia.todo

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Returns at once; the work runs in lifecycleScope, so it is cancelled along with the activity's
 * lifecycle.
 */
fun LockActivity.onConfirmDelayCard() {
    lifecycleScope.launch { runDelayCardConfirm() }
}

private suspend fun LockActivity.runDelayCardConfirm() {
    if (!com.landevia.todo.auth.AuthManager.getInstance(this).isLoggedIn()) {
        // Stored before the dialog appears; the early return below means no network check or
        // balance query happens in this case.
        cachedText = "delay_card"
        runOnUiThread {
            android.app.AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle("🔐 需要登录")
                .setMessage("消耗积分需要先登录账号")
                .setPositiveButton("去登录") { _, _ ->
                    val i = Intent(this@runDelayCardConfirm, MainActivity::class.java).apply {
                        putExtra("deep_link_action", "consume_delay_card")
                        // With CLEAR_TOP, an existing MainActivity in the task is brought forward
                        // and activities above it are cleared, instead of stacking a new copy.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    startActivity(i); blockedPackageName = null
                }
                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                .setCancelable(true).show()
        }
        return
    }
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    val activeNet = cm?.activeNetwork
    val caps = if (cm != null && activeNet != null) cm.getNetworkCapabilities(activeNet) else null
    // Any missing piece (no service, no active network, no capabilities) counts as offline, as
    // does a network without the internet capability.
    if (cm == null || activeNet == null || caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
        Toast.makeText(this, "请联网后再消耗积分延时", Toast.LENGTH_SHORT).show()
        return
    }
    // 查询失败的项保持为 null
    var userPoints: Int? = null; var price: Int? = null; var cardBalance: Int? = null
    // The three calls run one after another on the IO dispatcher, and a value is set only when its
    // response reports success with non-null data. An exception skips the remaining calls and is
    // swallowed; e.g. if the price call throws, userPoints keeps its value while price and
    // cardBalance stay null.
    try {
        withContext(Dispatchers.IO) {
            val pointsResp = com.landevia.todo.api.RetrofitClient.pointsApi.getBalance()
            val priceResp = com.landevia.todo.api.RetrofitClient.pointsApi.getDelayCardPrice()
            val cardResp = com.landevia.todo.api.RetrofitClient.userCardApi.getBalance()
            if (pointsResp.isSuccess && pointsResp.data != null) userPoints = pointsResp.data.totalPoints
            if (priceResp.isSuccess && priceResp.data != null) price = priceResp.data.currentPrice
            if (cardResp.isSuccess && cardResp.data != null) cardBalance = cardResp.data.delayAvailable
        }
    } catch (e: Exception) {}
    // Posted to the UI thread with whatever values were obtained, nulls included.
    runOnUiThread(app.ui.LockTimeDialogTask(this, cardBalance, userPoints, price, 0))
}
