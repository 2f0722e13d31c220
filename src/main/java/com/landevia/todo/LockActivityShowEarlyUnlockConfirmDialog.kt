/*
 * Shows the early-unlock points dialog only for a logged-in user with internet access. A
 * logged-out user gets cachedText set and a UI-thread task instead, and no internet shows a toast.
 * Otherwise it fetches the points balance, the unlock card price and the remaining unlock count on
 * the IO dispatcher, then opens the dialog on the UI thread.
 */
package com.landevia.todo

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.Toast
import app.ui.LockActivityTaskRunnable
import app.ui.LockTimeDialogTask
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 显示提前解锁消耗积分确认弹窗（需已登录，并检查网络）
suspend fun LockActivity.showEarlyUnlockConfirmDialogImpl() {

    val authManager = AuthManager.getInstance(this)
    if (!authManager.isLoggedIn()) {
        // cachedText is set before the task is posted, so it is already in place when that task
        // runs.
        cachedText = "early_unlock"
        runOnUiThread(LockActivityTaskRunnable(this, 8))
        return
    }

    // 检测网络
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    val activeNetwork = cm?.activeNetwork
    val caps = if (cm != null && activeNetwork != null) cm.getNetworkCapabilities(activeNetwork) else null
    // An active network only counts if it reports the internet capability; a missing manager,
    // network or capability all lead to the toast.
    val hasNetwork = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    if (!hasNetwork || cm == null || activeNetwork == null) {
        Toast.makeText(this, "请联网后再消耗积分解锁", Toast.LENGTH_SHORT).show()
        return
    }

    // These stay null when a response is unsuccessful or has no data, and the dialog still opens
    // with those nulls.
    var balance: Int? = null
    var price: Int? = null
    var remaining: Int? = null
    try {
        // All three calls run one after another before any value is assigned. If any call throws,
        // all three values stay null.
        withContext(Dispatchers.IO) {
            val balanceResp = RetrofitClient.pointsApi.getBalance()
            val priceResp = RetrofitClient.pointsApi.getUnlockCardPrice()
            val cardBalanceResp = RetrofitClient.userCardApi.getBalance()
            if (balanceResp.isSuccess && balanceResp.data != null) {
                balance = balanceResp.data.totalPoints
            }
            if (priceResp.isSuccess && priceResp.data != null) {
                price = priceResp.data.currentPrice
            }
            if (cardBalanceResp.isSuccess && cardBalanceResp.data != null) {
                remaining = cardBalanceResp.data.unlockAvailable
            }
        }
    } catch (_: Exception) { /* 忽略，用占位 */ }
    runOnUiThread(LockTimeDialogTask(this, remaining, balance, price, 1))
}
