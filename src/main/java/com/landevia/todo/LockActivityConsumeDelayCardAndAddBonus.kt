/*
 * Buys 15 extra minutes for the current entertainment session. It first uses a free delay card if
 * the card balance has one, and otherwise buys one with points. Network calls run on
 * Dispatchers.IO. UI feedback is posted with runOnUiThread through LockActivityTaskRunnable codes
 * 0 (free card), 1 (points) and 2 (unexpected error), or through the API toasts. isDelayDialogOpen
 * is cleared on every path, including exceptions.
 */
package com.landevia.todo

import app.ui.ApiExceptionToast
import app.ui.ApiResponseToast
import app.ui.LockActivityTaskRunnable
import com.landevia.todo.api.ApiException
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import session.EntertainmentSessionState

/** 消耗延时卡（无卡时消耗积分），成功后本场娱乐额度 +15 分钟。 */
internal suspend fun LockActivity.consumeDelayCardAndAddBonus() {
    try {
        // True only when the balance reports at least one delay card and consuming it succeeds.
        // The && skips the consume call when the count is missing or zero.
        val usedFreeCard = withContext(Dispatchers.IO) {
            (RetrofitClient.userCardApi.getBalance().data?.delayAvailable ?: 0) > 0 &&
                RetrofitClient.userCardApi.consumeDelayFree().isSuccess
        }
        if (usedFreeCard) {
            // Lowering used time by 900 seconds grants 15 minutes; for example, 3000 seconds used
            // becomes 2100.
            EntertainmentSessionState.usedSeconds -= 15 * 60
            runOnUiThread(LockActivityTaskRunnable(this, 0))
            // The early return still runs the finally block, so the dialog flag is cleared.
            return
        }
        val result = withContext(Dispatchers.IO) { RetrofitClient.pointsApi.consumeDelayCard() }
        val purchase = result.data
        if (result.isSuccess && purchase != null && purchase.success) {
            // Stores the server's newBalance so the cached points match after the purchase.
            AuthManager.getInstance(this).updatePoints(purchase.newBalance)
            EntertainmentSessionState.usedSeconds -= 15 * 60
            runOnUiThread(LockActivityTaskRunnable(this, 1))
        } else {
            // Reached when the response failed, carried no data, or reported an unsuccessful
            // purchase.
            runOnUiThread(ApiResponseToast(result, this, 0))
        }
    } catch (e: ApiException) {
        // ApiException is caught before the general Exception, so API errors get their specific
        // toast.
        runOnUiThread(ApiExceptionToast(e, this, 0))
    } catch (e: Exception) {
        runOnUiThread(LockActivityTaskRunnable(this, 2))
    } finally {
        isDelayDialogOpen = false
    }
}
